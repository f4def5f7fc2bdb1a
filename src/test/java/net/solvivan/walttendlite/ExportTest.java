/*
 * Drives the export screen under Robolectric with Tokyo as the default zone. Setup seeds five
 * ten-minute rows around 10 March 2024 and sets both date pickers to that day. The tests then
 * check the CSV that lands in the WalttendLite folder on external storage, the share intent, the
 * toasts when storage cannot be written, and cancelling through the progress dialog. Export work
 * runs off the main thread, so each test pumps the main looper and polls until a toast, a started
 * activity or a file appears.
 */
package net.solvivan.walttendlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.db.TimestampConverter;
import net.solvivan.walttendlite.model.RecordCount;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Captured when the test object is built, so tearDown can undo the zone change made in setUp;
     * otherwise later tests in the same JVM would run in Tokyo time.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private WalttendExportView view;
    private File folder;

    @Before
    public void setUp() {
        // Must come before insert runs, because insert builds its GregorianCalendar in the default
        // zone. At UTC+9, 10 March 00:10 local is 9 March 15:10 GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Storage starts mounted so exports can write; cannotWriteShowsWhyAndWritesNothing changes
        // this state itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "WalttendLite");
        view = Robolectric.buildActivity(WalttendExportView.class).setup().get();
        // Rows go in through the activity's own helper so the export reads the same data; the
        // handle is closed once the inserts are done.
        SQLiteDatabase db = view.database.getWritableDatabase();
        // Local (Tokyo) times; 10 March 00:10 is 9 March in GMT.
        insert(db, 9, 23, 50, 3, RecordCount.FLAG_NORMAL);
        // Only this row and the next one belong in the expected CSV: the rows on 9 and 11 March
        // fall outside the picked day, and the archived row at 12:00 is left out, while the
        // temporary row is kept.
        insert(db, 10, 0, 10, 5, RecordCount.FLAG_NORMAL);
        insert(db, 10, 9, 0, 7, RecordCount.FLAG_TEMPORARY);
        insert(db, 10, 12, 0, 9, RecordCount.FLAG_ARCHIVED);
        insert(db, 11, 0, 0, 4, RecordCount.FLAG_NORMAL);
        db.close();
        // DatePicker months are zero-based, so 2 is March; the same start and end date asks for
        // one day.
        view.startDatePicker.updateDate(2024, 2, 10);
        view.endDatePicker.updateDate(2024, 2, 10);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds a local start time, with month 2 meaning March, and an end ten minutes later (600000
     * ms). It stores both as GMT keys through TimestampConverter, together with the count and
     * flag.
     */
    private static void insert(SQLiteDatabase db, int day, int hour, int min, long count, long flag) {
        TimestampConverter converter = new TimestampConverter();
        long start = new GregorianCalendar(2024, 2, day, hour, min).getTimeInMillis();
        AttendanceDbHelper.insertRecordCount(db, new RecordCount(converter.toGmtKey(start),
                converter.toGmtKey(start + 600000), count, flag));
    }

    /**
     * The name is typed after the dialog is shown and before the positive button is pressed, so
     * the field is read on the click; idling the main looper lets the click handlers run.
     */
    private void exportAs(String name) {
        view.findViewById(ViewIds.exportButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        view.fileNameField.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 50 times, 100 ms apart (about five seconds), idling the main looper each round
     * so results posted from the background thread get delivered. On timeout it returns quietly
     * and leaves the failure to the next assertion.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void exportsTheChosenDayToTheTypedName() throws Exception {
        // Checked first, so the test shows that the export creates the folder.
        assertFalse(folder.exists());
        exportAs("steps.csv");
        File file = new File(folder, "steps.csv");
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The toast names the full path of the written file.
        assertEquals("Exported to " + file, ShadowToast.getTextOfLatestToast());
        // One header line, then one line per row in local time with a one-based month (3 for
        // March): 00:10 with 5 and 09:00 with 7.
        assertEquals("year,month,day,hour,min,count\n2024,3,10,0,10,5\n2024,3,10,9,0,7\n",
                new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void exportAndShareSendsTheTimestampedFile() throws Exception {
        // Share asks for no name, so the test finds the generated file by listing the folder.
        view.findViewById(ViewIds.shareButton).performClick();
        idleUntil(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent sent = shadowOf(view).getNextStartedActivity();
        String[] names = folder.list();
        assertEquals(1, names.length);
        // The file name must be fourteen digits followed by .csv.
        assertTrue(names[0], names[0].matches("\\d{14}\\.csv"));
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/comma-separated-values", sent.getType());
        // The stream extra must be a file Uri that points at the file just written.
        assertEquals(Uri.fromFile(new File(folder, names[0])), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cannotWriteShowsWhyAndWritesNothing() throws Exception {
        // With storage removed the export is refused before any task is created, so exportTask
        // stays null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        exportAs("a.csv");
        assertEquals("The external storage is not available", ShadowToast.getTextOfLatestToast());
        assertNull(view.exportTask);

        // The export folder cannot be created: its parent is a plain file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file stands where a directory is needed; once storage points at it, WalttendLite
        // cannot be made beneath it.
        File plain = new File(folder.getParentFile(), "plain");
        assertTrue(plain.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(plain.toPath());
        exportAs("b.csv");
        // The toast names the folder that could not be created, not the file.
        assertEquals("Cannot write to " + new File(plain, "WalttendLite"), ShadowToast.getTextOfLatestToast());
        assertNull(view.exportTask);
        // The real folder is left alone as well.
        assertFalse(folder.exists());
    }

    @Test
    public void closingTheProgressCancelsAndDeletesThePartialFile() throws Exception {
        // Task runnables are collected here instead of being run, so the test decides when, and on
        // which thread, each export runs.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        File partial = new File(folder, "partial.csv");
        Thread first;
        // The task's getReadableDatabase waits on this lock, after it has opened its file.
        synchronized (view.database) {
            exportAs("partial.csv");
            // The first collected runnable is the named export; it runs on its own thread because
            // it will block on the lock held here.
            first = new Thread(background.get(0));
            first.start();
            // Once the file exists, the task is blocked partway through the export, which is the
            // moment cancel must handle.
            idleUntil(partial::exists);
            assertTrue(partial.exists());
            // Acts as the user closing the progress dialog; the idle lets its cancel handling run.
            view.progressDialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // A new export shows the progress again; the cancelled task must not close it.
            view.findViewById(ViewIds.shareButton).performClick();
        }
        // The lock is released now, so the first task resumes, sees that it was cancelled, and
        // finishes within five seconds.
        first.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled task removed its partial file, left the progress dialog that the second
        // export reopened, and showed no success toast.
        assertFalse(partial.exists());
        assertTrue(view.progressDialog.isShowing());
        assertFalse(ShadowToast.showedToast("Exported to " + partial));

        // The second runnable comes from the share click; it runs to the end and starts the send
        // activity.
        Thread second = new Thread(background.get(1));
        second.start();
        second.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SEND, shadowOf(view).getNextStartedActivity().getAction());
    }
}
