/*
 * Ties the export dialog's lifetime to the export task.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

/**
 * Cancels a running export when the dialog is dismissed.
 * */
final class ExportDismissListener implements DialogInterface.OnDismissListener {
    final WalttendExportView exportView;

    ExportDismissListener(WalttendExportView exportView) {
        this.exportView = exportView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // With no task running, dismissing does nothing; otherwise the task is asked to cancel and
        // the view is told through onExportCancelled.
        if (this.exportView.exportTask != null) {
            this.exportView.exportTask.cancel(false);
            this.exportView.onExportCancelled();
        }
    }
}
