/*
 * Activity whose buttons start the counter service or open the project website in a browser. Its
 * options menu opens one of five other activities or shows dialog 3, an about box with the app
 * name, version and about text. A ServiceWaitTask runs while the activity is resumed: onResume
 * creates it, and onPause or onStop cancels it.
 */
package net.solvivan.walttendlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.MenuIds;
import net.solvivan.res.MessageCodes;
import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.AndroidUtils;

public class WalttendWaiting extends Activity implements View.OnClickListener {
    /**
     * Non-null only between onResume and the next onPause or onStop, which cancel the task and
     * drop it so the next resume starts a new one.
     */
    private ServiceWaitTask waitTask = null;

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The text button and the icon both start the service. startService with an explicit
        // intent is valid whether or not the service is already running.
        if (v.getId() == ViewIds.startButton || v.getId() == ViewIds.startIcon) {
            startService(new Intent(this, WalttendService.class));
        } else if (v.getId() == ViewIds.websiteButton) {
            // Opens the project website through ACTION_VIEW in whatever app handles it.
            Uri uri = Uri.parse("http://walttend.appspot.com/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.waiting);
        // All three views share this activity as their listener, and onClick tells them apart by
        // id.
        findViewById(ViewIds.startButton).setOnClickListener(this);
        findViewById(ViewIds.startIcon).setOnClickListener(this);
        findViewById(ViewIds.websiteButton).setOnClickListener(this);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog 3 is the about box. Its title joins the app name and version with a space and,
        // like the message, is parsed as HTML so that markup in the resources is rendered.
        case 3:
            StringBuilder title = new StringBuilder();
            title.append(getResources().getString(MessageCodes.appName));
            title.append(" ");
            title.append(AndroidUtils.getAppVersion(this));
            
            dialog = new AlertDialog.Builder(this)
                    .setTitle(Html.fromHtml(title.toString()))
                    .setMessage(Html.fromHtml(getResources().getString(MessageCodes.aboutMessage)))
                    .setNeutralButton(MessageCodes.ok, new WalttendWaitingClickListener(this))
                    .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuIds.waiting, menu);
        return true;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each entry opens its screen with FLAG_ACTIVITY_SINGLE_TOP, so a screen already on top is
        // reused instead of stacking a copy.
        if (item.getItemId() == ViewIds.menuCalibration) {
            Intent intent = new Intent(this, WalttendCalibration.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (item.getItemId() == ViewIds.menuGraph) {
            Intent intent = new Intent(this, WalttendGraphView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (item.getItemId() == ViewIds.menuExport) {
            Intent intent = new Intent(this, WalttendExportView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (item.getItemId() == ViewIds.menuSyncState) {
            Intent intent = new Intent(this, SyncStateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (item.getItemId() == ViewIds.menuPreference) {
            Intent intent = new Intent(this, WalttendPreference.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (item.getItemId() == ViewIds.menuAbout) {
            showDialog(3);
        }
        // True is returned for every item, including ids not handled here, so each selection
        // counts as consumed.
        return true;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        if (waitTask != null) {
            // cancel(false) does not interrupt a running doInBackground, but afterwards
            // onCancelled runs instead of onPostExecute.
            waitTask.cancel(false);
            waitTask = null;
        }
        super.onPause();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A task is started only when none exists, so two tasks never run side by side.
        if (waitTask == null) {
            waitTask = new ServiceWaitTask(this);
            waitTask.execute();
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // onPause runs before onStop and has already cleared the task, so this normally finds
        // null.
        if (waitTask != null) {
            waitTask.cancel(false);
            waitTask = null;
        }
        super.onStop();
    }
}
