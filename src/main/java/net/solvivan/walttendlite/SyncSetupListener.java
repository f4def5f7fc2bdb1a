/*
 * Reacts to the outcome of the authorization flow started from SyncSetupActivity. Failure shows a
 * short toast and closes the progress, and cancel only closes it. Success hands the host name and
 * user key to the activity for saving and leaves the progress dialog open.
 */
package net.solvivan.walttendlite;

import android.widget.Toast;

import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.api.AccessInfoListener;

/**
 * {@link SyncSetupActivity} で認証待ち画面に遷移した際の独自リスナ。
 * {@link AccessInfoListener} の処理を大雑把にラップしている。
 */
final class SyncSetupListener implements AccessInfoListener {
    final SyncSetupActivity activity;

    SyncSetupListener(SyncSetupActivity activity) {
        super();
        this.activity = activity;
    }

    /** プログレスダイアログをクローズ */
    private void closeProgress() {
        // The pin task reference is cleared even when no dialog is showing. The dialog field is
        // cleared after dismissing, so a later call finds null and skips the dismiss.
        SyncSetupActivity.clearPinTask(activity);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            SyncSetupActivity.clearProgressDialog(activity);
        }
    }

    /* (非 Javadoc)
     * @see net.solvivan.walttendlite.api.AccessInfoListener#onFailure()
     */
    @Override
    public final void onFailure() {
        String errMsg = activity.getResources().getString(MessageCodes.syncSetupFailed);
        Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
        closeProgress();
    }

    /* (非 Javadoc)
     * @see net.solvivan.walttendlite.api.AccessInfoListener#onSuccess(java.lang.String, java.lang.String)
     */
    @Override
    public final void onSuccess(String hostName, String userKey) {
        SyncSetupActivity.saveAccessInfo(activity, hostName, userKey);
    }

    /* (非 Javadoc)
     * @see net.solvivan.walttendlite.api.AccessInfoListener#onCancel()
     */
    @Override
    public final void onCancel() {
        closeProgress();
    }

}
