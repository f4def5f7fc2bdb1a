/*
 * Screen that takes a start and end date and exports records through an ExportTask. The export
 * button opens dialog 1, which asks for a file name in an EditText; the share button uses a
 * timestamp listener instead. One progress dialog, built in onCreate and reused, reports on the
 * running task. Its dismiss listener and onExportCancelled deal with a task whose progress the
 * user closed.
 */
package net.solvivan.walttendlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import java.io.File;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.MessageCodes;
import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.db.ExternalStorage;

/**
 * Exports the stored 10-minute records of the chosen days as CSV.
 * */
public class WalttendExportView extends Activity {
    /** The folder on the external storage that exports are written to. */
    static final String EXPORT_FOLDER = "WalttendLite";

    DatePicker startDatePicker;
    DatePicker endDatePicker;
    EditText fileNameField;
    ExternalStorage fileStore;
    AttendanceDbHelper database;
    ExportTask exportTask;
    ProgressDialog progressDialog;

    /**
     * A new ExportTask is created on every call, because an AsyncTask can be executed only once.
     * The field always holds the latest task.
     */
    final void startExport(File file, boolean share) {
        exportTask = new ExportTask(this, file, share);
        exportTask.execute();
    }

    /** The user closed the progress while the task runs: the task no longer closes it. */
    final void onExportCancelled() {
        // Call only while a task is set; exportTask is null before the first startExport and after
        // this method runs.
        exportTask.dismiss();
        exportTask = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.export);
        startDatePicker = (DatePicker) findViewById(ViewIds.startDatePicker);
        endDatePicker = (DatePicker) findViewById(ViewIds.endDatePicker);
        fileStore = new ExternalStorage(this, EXPORT_FOLDER);
        // This is the same database file name the graph screen opens, so both screens read the
        // same records.
        database = new AttendanceDbHelper(this, "walttend.db");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(MessageCodes.exporting));
        progressDialog.setOnDismissListener(new ExportDismissListener(this));
        findViewById(ViewIds.exportButton).setOnClickListener(new ExportShowDialogOneClickListener(this));
        findViewById(ViewIds.shareButton).setOnClickListener(new ExportTimestampClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        // fileNameField points to the EditText of the most recently built dialog 1, which is where
        // the confirm listener can read the name.
        fileNameField = new EditText(this);
        return new AlertDialog.Builder(this).setTitle(MessageCodes.exportFileNameTitle).setView(fileNameField)
                .setPositiveButton(android.R.string.ok, new ExportConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel, new ExportNoOpClickListener(this)).create();
    }
}
