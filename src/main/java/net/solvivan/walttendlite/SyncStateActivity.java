/*
 * Lists per-month sync states from the local database and starts a sync against the host named in
 * resources. onResume opens the database helper, copies the stored credentials into the SyncClient
 * and refreshes the list. onPause cancels any sync, dismisses the progress dialog and closes the
 * helper. reloadStates writes recalculated states, then reads them into a map keyed by year-month.
 * When no access key is stored, the sync button opens SyncSetupActivity instead of syncing.
 */
package net.solvivan.walttendlite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.MenuIds;
import net.solvivan.res.MessageCodes;
import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.account.Credentials;
import net.solvivan.walttendlite.api.SyncClient;
import net.solvivan.walttendlite.api.SyncListener;
import net.solvivan.walttendlite.api.SyncTask;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.model.Period;

public class SyncStateActivity extends Activity implements View.OnClickListener {
    private SyncClient syncClient;

    private ListView listView;

    private SyncTask syncTask;

    private SyncListener syncListener = new SyncStateCallback(this);

    /**
     * Sorted ascending by year-month, so showStates can reverse it to put the latest month first.
     */
    private TreeMap<Long, Period> statesById = new TreeMap<Long, Period>();

    /**
     * Null between onPause and the next onResume.
     */
    private AttendanceDbHelper database;

    private Credentials account;

    ProgressDialog progressDialog;

    private void reloadStates() {
        // The update runs on a write connection that is closed in finally before the states are
        // read back.
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        try {
            AttendanceDbHelper.updateSyncStates(writableDatabase);
        }
        finally {
            writableDatabase.close();
        }
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        List<Period> list = AttendanceDbHelper.loadSyncStates(readableDatabase);
        readableDatabase.close();

        // Clearing first keeps months that are no longer in the database out of the list.
        statesById.clear();
        for (int i = 0; i < list.size(); i++) {
            Period period = list.get(i);
            // If two periods share a year-month, the later one in the list replaces the earlier
            // one.
            statesById.put(period.getYearMonth(), period);
        }
    }

    private void showStates() {
        ArrayList<Period> list = new ArrayList<Period>(statesById.values());
        // The map iterates in ascending key order, so reversing shows the largest year-month at
        // the top.
        Collections.reverse(list);
        listView.setAdapter(new MonthListAdapter(this, list));
    }

    /**
     * Cancels a running sync, dismisses its dialog and reloads the states from the database
     * through the current helper.
     */
    final void resetSync() {
        if (syncTask != null) {
            syncTask.cancel(false);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        reloadStates();
        showStates();
    }

    private void openSetup() {
        Intent intent = new Intent(this, SyncSetupActivity.class);
        // With SINGLE_TOP, an instance already at the top receives the intent instead of a new
        // instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Sends 2 when a non-empty access key is stored. A null account, a null key or an empty
        // key sends 1.
        if (account != null && account.getAccessKey() != null && account.getAccessKey().length() != 0) {
            intent.putExtra("FIRST_TIME", 2);
        }
        else {
            intent.putExtra("FIRST_TIME", 1);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_sync) {
            // Without an access key, the setup screen opens instead of a sync starting.
            if (account == null || account.getAccessKey() == null
                    || account.getAccessKey().length() == 0) {
                openSetup();
                return;
            }
            progressDialog = new ProgressDialog(this);
            // Cancelling the dialog, for example with the back key, is handled by
            // SyncStateCancelListener.
            progressDialog.setOnCancelListener(new SyncStateCancelListener(this));
            progressDialog.show();
            progressDialog.setMessage(this.getResources().getString(MessageCodes.SYNCING));
            // The task is kept so resetSync can cancel it. The sync receives the current database
            // helper.
            syncTask = syncClient.startSync(syncListener, database);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.sync_state);

        // init
        String host = this.getResources().getString(MessageCodes.SYNC_HOST);
        // The client is created once, and its credentials are refreshed on every onResume.
        syncClient = new SyncClient(host);
        listView = (ListView) findViewById(ViewIds.list_sync_states);

        // set listener
        findViewById(ViewIds.btn_sync).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.sync_state, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the setup item is acted on, but true is returned for every item.
        if (item.getItemId() == ViewIds.menu_sync_setup) {
            openSetup();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resetSync reloads states through the database helper, so it has to run before the helper
        // is closed below.
        resetSync();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes a helper left from an earlier resume before a new one replaces it.
        if (database != null) {
            database.close();
        }
        database = new AttendanceDbHelper(this, "walttend.db");

        SharedPreferences preferences = this.getSharedPreferences("AccountSetting", MODE_PRIVATE);
        account = Credentials.load(preferences);

        syncClient.getCredentials().setUsername(account.getUsername());
        // The stored access key serves as the password, and any previous challenge is cleared.
        syncClient.getCredentials().setPassword(account.getAccessKey());
        syncClient.getCredentials().setChallenge(null);

        TextView label = (TextView) findViewById(ViewIds.text_username);
        // A null or empty username shows the no-account text instead.
        if (account.getUsername() == null || account.getUsername().length() == 0) {
            label.setText(MessageCodes.NO_ACCOUNT);
        }
        else {
            label.setText(account.getUsername());
        }

        reloadStates();
        showStates();
    }

}
