/*
 * Handles the confirm button of the file name dialog, turning the typed name into a file through
 * fileStore.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

import java.io.File;

/**
 * Exports to the file name entered by the user, if it is accepted.
 * */
final class ExportConfirmClickListener implements DialogInterface.OnClickListener {
    final WalttendExportView exportView;

    ExportConfirmClickListener(WalttendExportView exportView) {
        this.exportView = exportView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String filename = this.exportView.fileNameField.getText().toString();
        File targetFile = this.exportView.fileStore.getFile(filename);
        // If checkWritable rejects the file, nothing is exported; otherwise startExport gets
        // false, where the timestamp button passes true.
        if (this.exportView.fileStore.checkWritable(targetFile)) {
            this.exportView.startExport(targetFile, false);
        }
    }
}
