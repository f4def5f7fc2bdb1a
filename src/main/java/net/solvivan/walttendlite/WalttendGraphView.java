/*
 * Screen that renders stored records into a bitmap and shows it. The spinner position chooses a
 * day, hourly, week or month chart for the shared calendar date, which the back, forward and today
 * buttons act on. refreshChart redraws, and it also runs on every resume. exportImage writes the
 * current bitmap as a PNG into the export screen's folder.
 */
package net.solvivan.walttendlite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.MessageCodes;
import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.chart.ChartRenderer;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.db.ExternalStorage;

/**
 * Charts the stored step records of a day, a week or a month.
 * */
public class WalttendGraphView extends Activity {
    Spinner chartSpinner;
    /**
     * Starts at the current time and is the one date that all chart kinds render.
     */
    GregorianCalendar calendar = new GregorianCalendar();
    private ImageView chartImage;
    private Bitmap chart;
    private ChartRenderer renderer;

    final void refreshChart() {
        // Position 1 renders hours of a day, 2 a week and 3 a month; 0 and any other position
        // render a day.
        switch (chartSpinner.getSelectedItemPosition()) {
        case 1:
            chart = renderer.renderDayHours(calendar);
            break;
        case 2:
            chart = renderer.renderWeek(calendar);
            break;
        case 3:
            chart = renderer.renderMonth(calendar);
            break;
        default:
            chart = renderer.renderDay(calendar);
            break;
        }
        chartImage.setImageBitmap(chart);
    }

    /** Writes the shown chart as a PNG into the export folder. */
    final void exportImage() {
        ExternalStorage fileStore = new ExternalStorage(this, WalttendExportView.EXPORT_FOLDER);
        // The name is the current time as 14 digits down to the second, followed by .png.
        File file = fileStore.getFile(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
        // If no file is given or it is not writable, the method returns with no toast of its own.
        if (file == null || !fileStore.checkWritable(file)) {
            return;
        }
        int message = MessageCodes.exportSucceeded;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect here.
                chart.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed in finally even when compress throws. A failure while
                // closing is caught below as well.
                out.close();
            }
        } catch (IOException e) {
            Log.e("WalttendLite", "Saving image failed.", e);
            message = MessageCodes.exportFailed;
        }
        // Both message strings take the File as their one format argument, so the toast names the
        // path whether the save succeeded or failed.
        Toast.makeText(this, String.format(getString(message), file), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.graph);
        renderer = new ChartRenderer(this, new AttendanceDbHelper(this, "walttend.db"));
        chartImage = (ImageView) findViewById(ViewIds.chartImage);
        chartSpinner = (Spinner) findViewById(ViewIds.chartSpinner);
        chartSpinner.setOnItemSelectedListener(new GraphSelectionListener(this));
        findViewById(ViewIds.backButton).setOnClickListener(new GraphBackListener(this));
        findViewById(ViewIds.forwardButton).setOnClickListener(new GraphForwardListener(this));
        findViewById(ViewIds.todayButton).setOnClickListener(new GraphTodayListener(this));
        findViewById(ViewIds.exportButton).setOnClickListener(new GraphRefreshListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on each resume brings in records stored while the screen was hidden.
        refreshChart();
    }
}
