/*
 * Starts an export at once, with no name prompt, to a CSV file named after the current local time.
 */
package net.solvivan.walttendlite;

import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Exports to a file named after the current date and time.
 * */
final class ExportTimestampClickListener implements android.view.View.OnClickListener {
    final WalttendExportView exportView;

    ExportTimestampClickListener(WalttendExportView exportView) {
        this.exportView = exportView;
    }

    @Override
    public final void onClick(View v) {
        // The pattern yields fourteen digits running from year down to second, so two clicks
        // within one second produce the same file name.
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String filename = date + ".csv";
        File f = this.exportView.fileStore.getFile(filename);
        this.exportView.startExport(f, true);
    }
}
