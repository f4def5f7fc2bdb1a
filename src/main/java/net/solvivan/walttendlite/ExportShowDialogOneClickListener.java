/*
 * Asks the export view to show the dialog with id 1 when the button is clicked.
 */
package net.solvivan.walttendlite;

import android.view.View;

final class ExportShowDialogOneClickListener implements android.view.View.OnClickListener {
    final WalttendExportView exportView;

    ExportShowDialogOneClickListener(WalttendExportView exportView) {
        this.exportView = exportView;
    }

    @Override
    public final void onClick(View v) {
        this.exportView.showDialog(1);
    }
}
