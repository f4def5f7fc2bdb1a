/*
 * Dialog button listener whose handler ignores both the dialog and the button index, so a button
 * using it gets only the dialog's default closing.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

final class ManagerDismissListener implements DialogInterface.OnClickListener {
    final WalttendManager manager;

    ManagerDismissListener(WalttendManager manager) {
        super();
        this.manager = manager;
    }

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // no operation
    }
}
