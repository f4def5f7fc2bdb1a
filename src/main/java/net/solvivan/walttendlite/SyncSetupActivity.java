/*
 * Lets the user get a PIN in a browser and submit it through SyncClient to fetch access
 * information. On success, the static saveAccessInfo resets the local sync tables and stores the
 * new username and access key. onCreate builds the client from the host resource, onClick routes
 * the three buttons, and onPause cancels any running fetch and dismisses its progress dialog.
 * onResume reads the FIRST_TIME extra to choose an introductory dialog, then clears the extra. The
 * static helpers take the activity as an argument, so code outside the instance can clear its
 * fields or store the result.
 */
package net.solvivan.walttendlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.MessageCodes;
import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.account.Credentials;
import net.solvivan.walttendlite.api.AccessInfoListener;
import net.solvivan.walttendlite.api.AccessInfoTask;
import net.solvivan.walttendlite.api.SyncClient;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.model.LabeledRecord;
import net.solvivan.walttendlite.model.RecordCount;

public class SyncSetupActivity extends Activity implements View.OnClickListener {
    /**
     * The listener is bound to this activity and passed to every fetchAccessInfo call.
     */
    private AccessInfoListener pinListener = new SyncSetupListener(this);
    /**
     * Holds the running fetch, or null when there is none, so onPause can cancel it.
     */
    AccessInfoTask pinTask;
    ProgressDialog progressDialog;
    private SyncClient pinClient;

    /**
     * Clears the activity's pending task. The return value is always null.
     */
    static AccessInfoTask clearPinTask(SyncSetupActivity activity) {
        activity.pinTask = null;
        return null;
    }

    /**
     * Resets the local sync state, stores the new account and closes the activity.
     */
    static void saveAccessInfo(SyncSetupActivity activity, String username, String accessKey) {
        AttendanceDbHelper helper = new AttendanceDbHelper(activity, "walttend.db");
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        // The deletes, the flag update and both counter resets run in one transaction, so they all
        // apply or none do.
        writableDatabase.beginTransaction();
        try {
            writableDatabase.execSQL("DELETE FROM SYNC_STATE");
            // Removes record-count rows flagged as temporary.
            writableDatabase.execSQL("DELETE FROM RECORD_COUNT WHERE RECORD_FLAG IN (?,?)",
                    new Object[]{RecordCount.FLAG_TEMPORARY, RecordCount.FLAG_TEMPORARY});
            // Turns archived record-count rows back to normal.
            writableDatabase.execSQL("UPDATE RECORD_COUNT SET RECORD_FLAG=? WHERE RECORD_FLAG=?",
                    new Object[]{RecordCount.FLAG_NORMAL, RecordCount.FLAG_ARCHIVED});
            // Resets the stored LAST_STATE_ID and LAST_UPLOAD_ID values to zero.
            AttendanceDbHelper.saveValueHolder(writableDatabase, new LabeledRecord(0L, "LAST_STATE_ID", 0L, null));
            AttendanceDbHelper.saveValueHolder(writableDatabase, new LabeledRecord(0L, "LAST_UPLOAD_ID", 0L, null));
            writableDatabase.setTransactionSuccessful();
        }
        finally {
            // If an exception skips setTransactionSuccessful, ending the transaction here rolls
            // every change back. The exception then propagates, so the credentials are not saved
            // and the activity stays open.
            writableDatabase.endTransaction();
        }
        helper.close();
        SharedPreferences preferences = activity.getSharedPreferences("AccountSetting", 0);
        // Loads the existing credentials first, but only the username and access key keys are
        // written back below.
        Credentials credentials = Credentials.load(preferences);
        credentials.setUsername(username);
        credentials.setAccessKey(accessKey);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", credentials.getUsername());
        editor.putString("accessKey", credentials.getAccessKey());
        // commit writes synchronously, so the preferences are stored before the activity finishes.
        editor.commit();
        activity.finish();
    }

    static ProgressDialog clearProgressDialog(SyncSetupActivity activity) {
        activity.progressDialog = null;
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_get_pin) {
            // Builds the PIN page address from the API key in the client's credentials and opens
            // it with ACTION_VIEW.
            Uri target = Uri.parse("https://sync.example/m/auth/v1/getPin?apiKey="
                    + pinClient.getCredentials().getApiKey());
            Intent intent = new Intent(Intent.ACTION_VIEW, target);
            startActivity(intent);
        }
        else if (v.getId() == ViewIds.btn_submit_pin) {
            String pin = String.valueOf(((EditText) findViewById(ViewIds.edit_pin)).getText());
            // An empty PIN only shows a toast, so no task or progress dialog is created.
            if (pin == null || pin.length() == 0) {
                Toast.makeText(this, this.getResources().getString(MessageCodes.PIN_EMPTY),
                        Toast.LENGTH_SHORT).show();
            }
            else {
                // The task is stored so onPause can cancel it.
                pinTask = pinClient.fetchAccessInfo(pinListener, pin);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getResources().getString(MessageCodes.FETCHING_ACCESS_INFO));
                progressDialog.show();
            }
        }
        else if (v.getId() == ViewIds.btn_show_confirm) {
            // Id 3 is the confirm dialog built in onCreateDialog.
            showDialog(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.sync_setup);

        findViewById(ViewIds.btn_get_pin).setOnClickListener(this);
        findViewById(ViewIds.btn_submit_pin).setOnClickListener(this);
        findViewById(ViewIds.btn_show_confirm).setOnClickListener(this);

        String host = this.getResources().getString(MessageCodes.SYNC_HOST);
        pinClient = new SyncClient(host);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 1 is the first-setup message, id 2 the re-setup message and id 3 the confirm dialog
        // with OK and Cancel. Each button uses its own listener class.
        if (id == 1) {
            dialog =
                    new AlertDialog.Builder(this).setMessage(MessageCodes.FIRST_SETUP_MESSAGE).setPositiveButton(
                            android.R.string.ok, new SyncSetupDismissListener(this)).create();
        }
        else if (id == 2) {
            dialog =
                    new AlertDialog.Builder(this).setMessage(MessageCodes.RESETUP_MESSAGE).setPositiveButton(
                            android.R.string.ok, new SyncSetupDismissListener2(this)).create();
        }
        else if (id == 3) {
            dialog =
                    new AlertDialog.Builder(this)
                            .setMessage(MessageCodes.CONFIRM_MESSAGE)
                            .setPositiveButton(android.R.string.ok, new SyncSetupRetryListener(this))
                            .setNegativeButton(android.R.string.cancel,
                                    new SyncSetupDismissListener3(this)).create();
        }
        else {
            // Any other id falls back to the framework's handling.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending fetch and drops the reference, so a later pause does not cancel it
        // again.
        if (pinTask != null) {
            pinTask.cancel(false);
            pinTask = null;
        }
        // The progress dialog is dismissed and cleared so it does not stay open over the paused
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((EditText) findViewById(ViewIds.edit_pin)).setText("");
        // SyncStateActivity sends 2 when an access key is already stored and 1 otherwise. Any
        // other value shows no dialog.
        int firstTime = getIntent().getIntExtra("FIRST_TIME", 0);
        if (firstTime == 1) {
            // The extra is reset to 0, so resuming the same intent later does not show the dialog
            // again.
            getIntent().putExtra("FIRST_TIME", 0);
            showDialog(1);
        }
        else if (firstTime == 2) {
            getIntent().putExtra("FIRST_TIME", 0);
            showDialog(2);
        }
    }

}
