/*
 * Same dismissing behaviour as its parent; it adds only a constructor.
 */
package net.solvivan.walttendlite;

final class SyncSetupDismissListener2 extends SyncSetupDismissListener {
    SyncSetupDismissListener2(SyncSetupActivity activity) {
        super(activity);
    }
}
