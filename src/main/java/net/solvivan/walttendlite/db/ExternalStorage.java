/*
 * Resolves files under a named subdirectory of external storage. Before writing, it checks that
 * the folder and file can be written. When storage is not mounted, each call shows a toast and
 * yields null or false instead of a path. checkWritable creates the folder on demand, but getFile
 * does not, so callers that write should check first.
 */
package net.solvivan.walttendlite.db;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import net.solvivan.res.MessageCodes;

public final class ExternalStorage {
	private Context context;
	private String subdirectory;

	public ExternalStorage(Context context, String subdirectory) {
		if (context == null) {
			throw new NullPointerException();
		}
		this.context = context;
		this.subdirectory = subdirectory;
	}

	private File getDirectory() {
		File result = null;
		// This check runs on every call, so the storage state can differ between a getFile call
		// and a later checkWritable call.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this.context, MessageCodes.storageUnavailable, Toast.LENGTH_SHORT).show();
		} else {
			File extStorageDirectory = Environment.getExternalStorageDirectory();
			result = new File(extStorageDirectory.getPath() + File.separatorChar + this.subdirectory + File.separatorChar);
		}
		return result;
	}

	public final File getFile(String fileName) {
		File outFolder = getDirectory();
		if (outFolder == null) {
			return null;
		}
		File outFile = new File(outFolder.getPath() + File.separatorChar + fileName);
		return outFile;
	}

	public final boolean checkWritable(File outFile) {
		boolean result = false;
		File outFolder = getDirectory();
		if (outFolder == null) {
			return result;
		}

		// mkdirs also creates missing parent folders. If it fails, the folder path is shown in a
		// toast and false is returned.
		if (!outFolder.exists()) {
			if (!outFolder.mkdirs()) {
				String format = context.getResources().getString(MessageCodes.cannotWriteFormat);
				String message = String.format(format, outFolder.getAbsolutePath());
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				return result;
			}
		}
		// A file that does not exist yet counts as writable; only an existing file without write
		// permission fails.
		if (!outFile.canWrite() && outFile.exists()) {
			String format = context.getResources().getString(MessageCodes.cannotWriteFormat);
			String message = String.format(format, outFile.getAbsolutePath());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return result;
		}
		result = true;
		return result;
	}
}
