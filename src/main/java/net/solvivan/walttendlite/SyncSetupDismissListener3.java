/*
 * Same dismissing behaviour as its parent; it adds only a constructor.
 */
package net.solvivan.walttendlite;

final class SyncSetupDismissListener3 extends SyncSetupDismissListener {
    SyncSetupDismissListener3(SyncSetupActivity activity) {
        super(activity);
    }
}
