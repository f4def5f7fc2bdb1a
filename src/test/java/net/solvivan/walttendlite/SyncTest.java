package net.solvivan.walttendlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.model.Period;
import net.solvivan.walttendlite.model.RecordCount;
import stubs.SyncServer;

@RunWith(SyncTest.Runner.class)
public class SyncTest {
    /** android-all holds a few org.apache.http classes of the device's older client: HTTPS needs all of httpclient's. */
    public static final class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    private static final String API = "https://attendance-sync.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = SyncServer.start(443);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncWithoutAccountOpensSetupWithFirstTimeMessage() {
        SyncStateActivity state = Robolectric.buildActivity(SyncStateActivity.class).setup().get();
        assertEquals("No account", text(state, ViewIds.text_username));
        state.findViewById(ViewIds.btn_sync).performClick();
        Intent intent = shadowOf(state).getNextStartedActivity();
        assertEquals(SyncSetupActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SyncSetupActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To sync, get a PIN from the web page and enter it here.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pinFromThePageStoresTheAccount() throws Exception {
        ActivityController<SyncStateActivity> state = Robolectric.buildActivity(SyncStateActivity.class).setup();
        state.get().findViewById(ViewIds.btn_sync).performClick();
        SyncSetupActivity setup = Robolectric.buildActivity(SyncSetupActivity.class,
                shadowOf(state.pause().get()).getNextStartedActivity()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        setup.findViewById(ViewIds.btn_get_pin).performClick();
        Uri page = shadowOf(setup).getNextStartedActivity().getData();
        assertEquals("sync.example/m/auth/v1/getPin", page.getHost() + page.getPath());
        String pin = pin(get("https://sync.example" + page.getPath() + "?" + page.getQuery()));
        submit(setup, pin);
        waitUntil(setup::isFinishing);
        SharedPreferences prefs = app.getSharedPreferences("AccountSetting", 0);
        assertEquals("walker", prefs.getString("username", null));
        assertTrue(prefs.getString("accessKey", "").matches("[0-9a-f]{32}"));
        assertEquals("walker", text(state.resume().get(), ViewIds.text_username));
    }

    @Test
    public void setupRejectsEmptyAndUnknownPins() throws Exception {
        SyncSetupActivity setup = Robolectric.buildActivity(SyncSetupActivity.class).setup().get();
        submit(setup, "");
        assertEquals("Enter the PIN", ShadowToast.getTextOfLatestToast());
        assertNull(setup.pinTask);
        String pin = pin(get("https://sync.example/m/auth/v1/getPin?apiKey=K"));
        submit(setup, pin + "0");
        waitUntil(() -> setup.progressDialog == null);
        assertEquals("The PIN was not accepted", ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());
        assertNull(app.getSharedPreferences("AccountSetting", 0).getString("username", null));
    }

    @Test
    public void syncUploadsTheRowsCountedHere() throws Exception {
        String[] account = account("ann");
        insert(202312312350L, 5, RecordCount.FLAG_NORMAL);
        insert(202401010000L, 7, RecordCount.FLAG_NORMAL);
        insert(202401010005L, 3, RecordCount.FLAG_NORMAL);
        SyncStateActivity state = Robolectric.buildActivity(SyncStateActivity.class).setup().get();
        assertEquals("[2024/01 not synced, 2023/12 not synced]", months(state));
        sync(state);
        assertEquals(5, download(account, "202312").getInt(31 * 144 - 1));
        assertEquals(10, download(account, "202401").getInt(0));
        assertEquals("[2024/01 in sync, 2023/12 in sync]", months(state));
        assertEquals("[202312312350:5:1, 202401010000:10:1, 202312312350:5:2, 202401010000:7:2, 202401010005:3:2]",
                rows());
    }

    @Test
    public void syncDownloadsWhatChangedOnTheServerOnce() throws Exception {
        String[] account = account("bob");
        insert(202312312350L, 5, RecordCount.FLAG_NORMAL);
        insert(202401010000L, 7, RecordCount.FLAG_NORMAL);
        SyncStateActivity state = Robolectric.buildActivity(SyncStateActivity.class).setup().get();
        sync(state);
        // Another device adds a slot to December; here, a new count in January.
        String[] records = new String[31 * 144];
        Arrays.fill(records, "");
        records[0] = "20";
        post(API + "/api/v1/uploadRecord", "apiKey=K&step=10&mode=max&datetime=202312010000-0000&username="
                + account[0] + "&hashedPassword=" + hash(account) + "&records=" + String.join("_", records));
        insert(202401020000L, 4, RecordCount.FLAG_NORMAL);
        sync(state);
        assertEquals(4, download(account, "202401").getInt(144));
        assertEquals("[2024/01 in sync, 2023/12 in sync]", months(state));
        String synced = "[202312010000:20:1, 202312312350:5:1, 202401010000:7:1, 202401020000:4:1,"
                + " 202312312350:5:2, 202401010000:7:2, 202401020000:4:2]";
        assertEquals(synced, rows());
        String userBase = API + "/api/v1/getUserBase?apiKey=K&username=" + account[0] + "&hashedPassword=";
        String months = get(userBase + hash(account));
        String ids = query("SELECT group_concat(ID) FROM RECORD_COUNT");
        sync(state);
        assertEquals(months, get(userBase + hash(account)));
        assertEquals(ids, query("SELECT group_concat(ID) FROM RECORD_COUNT"));
        assertEquals("[2024/01 in sync, 2023/12 in sync]", months(state));
    }

    @Test
    public void wrongAccessKeyEndsInAnErrorAndKeepsTheRows() throws Exception {
        account("cid");
        app.getSharedPreferences("AccountSetting", 0).edit().putString("accessKey", "wrong").commit();
        SyncStateActivity state = Robolectric.buildActivity(SyncStateActivity.class).setup().get();
        sync(state);
        assertEquals("Reading the months on the server failed", ShadowToast.getTextOfLatestToast());
        insert(202401010000L, 7, RecordCount.FLAG_NORMAL);
        sync(state);
        assertEquals("Uploading the records failed", ShadowToast.getTextOfLatestToast());
        assertEquals("[202401010000:7:0]", rows());
        assertEquals("[2024/01 not synced]", months(state));
    }

    @Test
    public void anExpiredChallengeIsAskedForAgain() throws Exception {
        String[] account = account("eve");
        SyncStateActivity state = Robolectric.buildActivity(SyncStateActivity.class).setup().get();
        sync(state);
        server.expireChallenges();
        insert(202401010000L, 7, RecordCount.FLAG_NORMAL);
        sync(state);
        assertEquals(7, download(account, "202401").getInt(0));
    }

    @Test
    public void aMonthMissingOnTheServerEndsInADownloadError() throws Exception {
        account("fay");
        SQLiteDatabase db = new AttendanceDbHelper(app, "walttend.db").getWritableDatabase();
        AttendanceDbHelper.saveSyncState(db, new Period(0, 2024 * 12, new Date(1), null));
        db.close();
        sync(Robolectric.buildActivity(SyncStateActivity.class).setup().get());
        assertEquals("Downloading the records failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgettingTheAccountResetsTheSyncState() {
        app.getSharedPreferences("AccountSetting", 0).edit().putString("username", "dan").putString("accessKey", "k").commit();
        insert(202401010000L, 7, RecordCount.FLAG_ARCHIVED);
        insert(202401010000L, 9, RecordCount.FLAG_TEMPORARY);
        SQLiteDatabase db = new AttendanceDbHelper(app, "walttend.db").getWritableDatabase();
        AttendanceDbHelper.saveSyncState(db, new Period(0, 2024 * 12, new Date(1), new Date(1)));
        db.close();
        ActivityController<SyncStateActivity> state = Robolectric.buildActivity(SyncStateActivity.class).setup();
        assertEquals("[2024/01 in sync]", months(state.get()));
        shadowOf(state.get()).clickMenuItem(ViewIds.menu_sync_setup);
        Intent intent = shadowOf(state.pause().get()).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("FIRST_TIME", 0));
        SyncSetupActivity setup = Robolectric.buildActivity(SyncSetupActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        setup.findViewById(ViewIds.btn_show_confirm).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forget the account and reset the sync state?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
        assertEquals("No account", text(state.resume().get(), ViewIds.text_username));
        assertEquals("[2024/01 not synced]", months(state.get()));
        assertEquals("[202401010000:7:0]", rows());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void sync(SyncStateActivity state) throws InterruptedException {
        state.findViewById(ViewIds.btn_sync).performClick();
        assertTrue(state.progressDialog.isShowing());
        waitUntil(() -> state.progressDialog == null);
    }

    private static void submit(SyncSetupActivity setup, String pin) {
        ((EditText) setup.findViewById(ViewIds.edit_pin)).setText(pin);
        setup.findViewById(ViewIds.btn_submit_pin).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String months(SyncStateActivity state) {
        ListView list = (ListView) state.findViewById(ViewIds.list_sync_states);
        String[] lines = new String[list.getAdapter().getCount()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        return Arrays.toString(lines);
    }

    private void insert(long key, long count, long flag) {
        SQLiteDatabase db = new AttendanceDbHelper(app, "walttend.db").getWritableDatabase();
        AttendanceDbHelper.insertRecordCount(db, new RecordCount(key, key + 10, count, flag));
        db.close();
    }

    private String query(String sql) {
        SQLiteDatabase db = new AttendanceDbHelper(app, "walttend.db").getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    private String rows() {
        return "[" + query("SELECT group_concat(START_TIME || ':' || COUNT || ':' || RECORD_FLAG, ', ') FROM"
                + " (SELECT * FROM RECORD_COUNT ORDER BY RECORD_FLAG, START_TIME)") + "]";
    }

    private String[] account(String user) throws Exception {
        String pin = pin(get("https://sync.example/m/auth/v1/getPin?apiKey=K&username=" + user));
        JSONObject info = new JSONObject(get(API + "/auth/v1/getAccessInfo?apiKey=K&pin=" + pin));
        String[] account = {info.getString("username"), info.getString("accessKey")};
        app.getSharedPreferences("AccountSetting", 0).edit()
                .putString("username", account[0]).putString("accessKey", account[1]).commit();
        return account;
    }

    private static String pin(String page) {
        return page.replaceAll("(?s).*<p id=\"pin\">(\\d+)</p>.*", "$1");
    }

    private static String hash(String[] account) throws Exception {
        String challenge = new JSONObject(get(API + "/auth/v1/getChallenge?apiKey=K&username=" + account[0]))
                .getString("challenge");
        return md5(account[0] + md5(account[1]) + challenge);
    }

    private static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONArray download(String[] account, String yearMonth) throws Exception {
        return new JSONObject(get(API + "/api/v1/downloadRecord?apiKey=K&step=10&yearMonth=" + yearMonth
                + "&username=" + account[0] + "&hashedPassword=" + hash(account))).getJSONArray("values");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            http.disconnect();
        }
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }
}
