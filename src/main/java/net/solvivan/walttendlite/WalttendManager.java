/*
 * Shows the counting screen. onCreate wires the title texts and a counter list backed by
 * RecordListAdapter, onResume binds to a running WalttendService and starts a ProgressPollTask,
 * and onPause undoes both. The service field becomes non-null once the binding connects and is
 * cleared on pause, and menu actions that need it check it first; a RemoteException sends the user
 * back to the waiting screen. Other menu items stop the service or open the other screens.
 */
package net.solvivan.walttendlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import net.solvivan.res.ArrayCodes;
import net.solvivan.res.LayoutIds;
import net.solvivan.res.MenuIds;
import net.solvivan.res.ViewIds;

/**
 * The screen while counting: today's and yesterday's counts and the user's own counters.
 * */
public class WalttendManager extends FragmentActivity {
    TextView titleText;
    TextView subtitleText;
    ListView listView;
    RecordListAdapter adapter;
    WalttendServiceInterface service;
    private ManagerServiceConnection connection = new ManagerServiceConnection(this);
    private ProgressPollTask pollTask;

    /**
     * Used whenever the counting screen no longer applies; finish keeps the manager off the back
     * stack.
     */
    final void returnToWaiting() {
        startActivity(new Intent(this, WalttendWaiting.class));
        finish();
    }

    private void open(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // SINGLE_TOP reuses the target when it is already on top instead of stacking a second
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.manager);
        titleText = (TextView) findViewById(ViewIds.titleText);
        subtitleText = (TextView) findViewById(ViewIds.subtitleText);
        listView = (ListView) findViewById(ViewIds.listView);
        adapter = new RecordListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ManagerItemClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 1 offers the runningActions list and dialog 2 the pausedActions list; both send
        // the choice to ManagerActionListener.
        if (id != 1 && id != 2) {
            return super.onCreateDialog(id);
        }
        return new AlertDialog.Builder(this)
                .setItems(id == 1 ? ArrayCodes.runningActions : ArrayCodes.pausedActions,
                        new ManagerActionListener(this))
                .setNegativeButton(android.R.string.cancel, new ManagerDismissListener(this))
                .create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.manager, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Add counter stays disabled until bound, because it needs the service.
        menu.findItem(ViewIds.menuAddCounter).setEnabled(service != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menuAddCounter && service != null) {
            try {
                // The new counter is persisted at once by saveCounters.
                service.addCounter();
                service.saveCounters();
            } catch (RemoteException e) {
                Log.w("WalttendLite", String.valueOf(e.getMessage()), e);
                returnToWaiting();
            }
        } else if (id == ViewIds.menuStop) {
            // Stopping the service, rather than only unbinding, is what ends counting.
            stopService(new Intent(this, WalttendService.class));
            returnToWaiting();
        } else if (id == ViewIds.menuCalibration) {
            open(WalttendCalibration.class);
        } else if (id == ViewIds.menuGraph) {
            open(WalttendGraphView.class);
        } else if (id == ViewIds.menuExport) {
            open(WalttendExportView.class);
        } else if (id == ViewIds.menuSyncState) {
            open(SyncStateActivity.class);
        } else if (id == ViewIds.menuPreference) {
            open(WalttendPreference.class);
        }
        // Every item, even an unknown one, is reported as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flags 0 leave out BIND_AUTO_CREATE, so this binds only to a service that is already
        // running and never starts one.
        bindService(new Intent(this, WalttendService.class), connection, 0);
        pollTask = new ProgressPollTask(this);
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks.
        pollTask.executeOnExecutor(ProgressPollTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        // cancel(false) lets a running poll finish without interrupting it; a new task is created
        // on the next resume.
        pollTask.cancel(false);
        pollTask = null;
        unbindService(connection);
        // Cleared by hand because unbinding does not call onServiceDisconnected; later menu
        // actions then see no service.
        service = null;
        super.onPause();
    }
}
