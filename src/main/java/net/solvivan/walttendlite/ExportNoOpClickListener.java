/*
 * A dialog click listener with an empty onClick, so the click has no effect beyond what the dialog
 * itself does.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

final class ExportNoOpClickListener implements DialogInterface.OnClickListener {
    final WalttendExportView exportView;

    ExportNoOpClickListener(WalttendExportView exportView) {
        this.exportView = exportView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
