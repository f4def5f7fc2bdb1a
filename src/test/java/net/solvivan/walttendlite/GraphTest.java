/*
 * Tests the graph screen and ChartRenderer under Robolectric with native graphics. Rows go into
 * walttend.db through a shared helper, and the renderer draws day, hour, week and month charts
 * from it. Navigation is checked by comparing the screen's bitmap pixel for pixel with the
 * renderer's output. Bar heights are measured by counting blue pixels in each bar's column, and
 * the bottom total is compared with the same text drawn by hand. One test checks that PNG export
 * needs mounted storage.
 */
package net.solvivan.walttendlite;

import static java.util.Calendar.DATE;
import static java.util.Calendar.MONTH;
import static org.junit.Assert.*;
import static net.solvivan.walttendlite.model.RecordCount.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.chart.ChartRenderer;
import net.solvivan.walttendlite.db.Alignment;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.db.TextRenderer;
import net.solvivan.walttendlite.db.TimestampConverter;
import net.solvivan.walttendlite.model.RecordCount;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests insert rows through this helper and the renderer reads charts through it.
     */
    private final AttendanceDbHelper helper = new AttendanceDbHelper(app, "walttend.db");
    private final ChartRenderer renderer = new ChartRenderer(app, helper);

    /**
     * Stores one row that starts at start and lasts the given minutes; 60000L keeps the product in
     * long arithmetic. The handle is closed after each insert.
     */
    private void record(GregorianCalendar start, int minutes, long count, long flag) {
        TimestampConverter keys = new TimestampConverter();
        long from = start.getTimeInMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        AttendanceDbHelper.insertRecordCount(db,
                new RecordCount(keys.toGmtKey(from), keys.toGmtKey(from + minutes * 60000L), count, flag));
        db.close();
    }

    /** (bar, count) pairs on a scale up to top; the other bars are empty. */
    private static void assertBars(Bitmap chart, float top, int n, int... barCounts) {
        float[] want = new float[n];
        for (int i = 0; i < barCounts.length; i += 2) {
            // Expected bar height is 160 px scaled by count over top; for example, 120 on a top of
            // 130 gives about 147.7 px.
            want[barCounts[i]] = 160f * barCounts[i + 1] / top;
        }
        for (int i = 0; i < n; i++) {
            // Samples the middle of bar i across a plot that starts at x 17 and is 288 px wide;
            // with n 24 and i 11 that gives 17 + 288 * 11.5 / 24 = 155.
            int x = (int) (17 + 288f * (i + 0.5f) / n), height = 0;
            // Rows 40 to 199 are the 160 px plot height, and every blue pixel in the column counts
            // toward the bar.
            for (int y = 40; y < 200; y++) {
                height += chart.getPixel(x, y) == Color.BLUE ? 1 : 0;
            }
            // Allows one pixel of error for rounding at the bar's top edge.
            assertEquals("bar " + i + " of " + n, want[i], height, 1f);
        }
    }

    @Test
    public void backForwardAndTodayMoveByDayWeekOrMonth() {
        // Both calendars hold the current time; today gets 60 steps as normal and yesterday 30 as
        // temporary, so the two charts differ.
        GregorianCalendar today = new GregorianCalendar(), yesterday = new GregorianCalendar();
        yesterday.add(DATE, -1);
        record(today, 10, 60, FLAG_NORMAL);
        record(yesterday, 10, 30, FLAG_TEMPORARY);
        WalttendGraphView graph = Robolectric.buildActivity(WalttendGraphView.class).setup().get();
        ImageView image = graph.findViewById(ViewIds.chartImage);
        // Reads the bitmap now shown by the ImageView and compares it pixel for pixel with a
        // freshly rendered chart.
        Predicate<Bitmap> shows = chart -> ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(chart);
        // The screen opens on today's day chart; back, forward and today each move from there.
        assertTrue(shows.test(renderer.renderDay(today)));
        graph.findViewById(ViewIds.backButton).performClick();
        assertTrue(shows.test(renderer.renderDay(yesterday)));
        graph.findViewById(ViewIds.forwardButton).performClick();
        assertTrue(shows.test(renderer.renderDay(today)));
        graph.findViewById(ViewIds.backButton).performClick();
        graph.findViewById(ViewIds.todayButton).performClick();
        assertTrue(shows.test(renderer.renderDay(today)));

        // After spinner item 2 is picked, the following checks expect week charts, and after item
        // 3 month charts; the idle lets the selection listener run.
        graph.chartSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        graph.findViewById(ViewIds.backButton).performClick();
        // This changes today itself, so the month check below starts from a week before today.
        today.add(DATE, -7);
        assertTrue(shows.test(renderer.renderWeek(today)));
        graph.chartSpinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        graph.findViewById(ViewIds.forwardButton).performClick();
        today.add(MONTH, 1);
        assertTrue(shows.test(renderer.renderMonth(today)));
    }

    @Test
    public void exportWritesThePngOnlyWithStorage() throws Exception {
        // Storage state is not set in this test, so the first click is refused and no folder is
        // made.
        WalttendGraphView graph = Robolectric.buildActivity(WalttendGraphView.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "WalttendLite");
        graph.findViewById(ViewIds.exportButton).performClick();
        assertEquals("The external storage is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        graph.findViewById(ViewIds.exportButton).performClick();
        File[] files = folder.listFiles();
        // The file is read right after the click with no looper idle, so the export is written
        // before performClick returns.
        assertEquals(1, files.length);
        assertEquals("Exported to " + files[0], ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(files[0].toPath());
        // The PNG decodes to the same 320 px width used for the chart bitmaps below.
        assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void chartsAddUpTheRowsOfTheirDayWeekOrMonthWithoutArchived() {
        // On the day chart of 144 ten-minute bars, 11:50 is bar 11 * 6 + 5 = 71.
        record(new GregorianCalendar(2024, 5, 12, 11, 50), 10, 120, FLAG_NORMAL); // ends at 12:00
        // The 90 steps are spread evenly as 30 on each of bars 54, 55 and 56, since 9:00 is bar 9
        // * 6 = 54.
        record(new GregorianCalendar(2024, 5, 12, 9, 0), 30, 90, FLAG_TEMPORARY); // over three bars
        // Archived, so it shows in no bar and in no total.
        record(new GregorianCalendar(2024, 5, 12, 8, 0), 10, 60, FLAG_ARCHIVED);
        // This row and the next fall on the days around 12 June, so they appear only in the week
        // and month charts.
        record(new GregorianCalendar(2024, 5, 11, 23, 50), 10, 7, FLAG_NORMAL);
        record(new GregorianCalendar(2024, 5, 13, 0, 0), 10, 500, FLAG_NORMAL);
        record(new GregorianCalendar(2025, 11, 31, 10, 0), 10, 50, FLAG_NORMAL); // in week 1 of 2026
        record(new GregorianCalendar(2025, 0, 1, 10, 0), 10, 40, FLAG_NORMAL); // in week 1 of 2025
        GregorianCalendar date = new GregorianCalendar(2024, 5, 12, 15, 0);
        // Position of the date's weekday counted from the calendar's first day of the week, so the
        // week checks hold in any locale; 12 June 2024 is a Wednesday, which gives 3 when weeks
        // start on Sunday.
        int wed = (date.get(GregorianCalendar.DAY_OF_WEEK) - date.getFirstDayOfWeek() + 7) % 7;
        Bitmap[] charts = {renderer.renderDay(date), renderer.renderDayHours(date), renderer.renderWeek(date),
                renderer.renderMonth(date)};
        assertBars(charts[0], 130, 144, 54, 30, 55, 30, 56, 30, 71, 120);
        // The row that ends exactly at 12:00 is counted in hour 11, not hour 12.
        assertBars(charts[1], 130, 24, 9, 90, 11, 120);
        // Tuesday 7, Wednesday 120 + 90 = 210, Thursday 500; the archived 60 is left out.
        assertBars(charts[2], 510, 7, wed - 1, 7, wed, 210, wed + 1, 500);
        // Month bars are zero-based by day, so bar 10 is 11 June and bar 12 is 13 June.
        assertBars(charts[3], 510, 30, 10, 7, 11, 210, 12, 500);
        // Only the 50 from 31 December shows; the 40 from 1 January 2025 sits in a different week
        // despite the same week number.
        assertBars(renderer.renderWeek(new GregorianCalendar(2025, 11, 31)), 60, 7, wed, 50); // also a Wednesday

        // The bottom text as the chart draws it; the last total would count the archived row.
        int[] totals = {210, 210, 717, 717, 270};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        paint.setTextSize(12);
        for (int i = 0; i < totals.length; i++) {
            // Draws the expected text on a white 320 by 240 bitmap at (17, 216), aligned top-left,
            // then compares only the bottom strip from row 219, 21 rows high.
            Bitmap text = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
            text.eraseColor(Color.WHITE);
            TextRenderer.drawAlignedText(new Canvas(text), paint, 17, 216, "Total: " + totals[i] + " steps",
                    Alignment.TOP, Alignment.LEFT);
            assertEquals("total " + i, i < 4, Bitmap.createBitmap(charts[i % 4], 0, 219, 320, 21)
                    .sameAs(Bitmap.createBitmap(text, 0, 219, 320, 21)));
        }
    }
}
