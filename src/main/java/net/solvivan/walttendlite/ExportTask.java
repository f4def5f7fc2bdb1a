/*
 * Exports record counts for a date range from the attendance database to a CSV file in the
 * background, while the export view's progress dialog shows how far it has got. onPreExecute turns
 * the view's two date pickers into a half-open key range, counts the matching rows to set the
 * progress maximum, and shows the dialog. doInBackground writes a header and then one line per
 * row. onPostExecute or onCancelled then closes the dialog, unless dismiss() was called first. A
 * successful export shows a toast naming the file and, if requested, hands the file to other apps
 * through ACTION_SEND.
 */
package net.solvivan.walttendlite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.db.TimestampConverter;
import net.solvivan.walttendlite.model.RecordCount;

/** エクスポート用の非同期タスク */
final class ExportTask extends AsyncTask<Void, Integer, Uri> {
    /**
     * Half-open range of converted keys. onPreExecute fills it on the UI thread before writeCsv
     * reads it on the worker thread.
     */
    private long startTime;
    private long endTime;

    /** WalttendExportViewの参照 */
    final WalttendExportView exportView;
    /**
     * When this is null, or the view's file store reports it unwritable, nothing is written and
     * the failure toast appears.
     */
    private File outputFile;
    private boolean shareAfter;
    /**
     * Set by dismiss(); once it is true, hideProgress leaves the progress dialog untouched.
     */
    private boolean dialogDismissed;

    public ExportTask(WalttendExportView exportView, File outputFile, boolean shareAfter) {
        super();
        this.exportView = exportView;
        this.outputFile = outputFile;
        this.shareAfter = shareAfter;
    }

    /** CSVを書き出す */
    private Uri writeCsv() {
        // Returns the file Uri only when every row was written without an IOException and the task
        // was not cancelled. Otherwise it returns null, and a cancelled run also deletes the
        // written file.
        Uri result = null;
        if (outputFile == null || !exportView.fileStore.checkWritable(outputFile)) {
            result = null;
        } else if (outputFile != null) {
            FileOutputStream outputStream = null;
            Writer writer = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                TimestampConverter converter = new TimestampConverter();
                outputStream = new FileOutputStream(outputFile);
                writer = new OutputStreamWriter(outputStream);

                database = exportView.database.getReadableDatabase();
                // Column 1 of each row is read as the stored time key and column 3 as its count.
                cursor = AttendanceDbHelper.queryRecordCounts(database, startTime, endTime);

                long milisec = 0;
                int curr = 0;

                writer.append("year,month,day,hour,min,count\n");

                // Testing isCancelled before each row lets cancel() stop the export between rows.
                while (!this.isCancelled() && cursor.moveToNext()) {
                    {
                        long currMilisec = SystemClock.elapsedRealtime();
                        // Progress is published at most once per 100 ms of elapsed real time. The
                        // value sent is the number of rows finished before the current one.
                        if (currMilisec - milisec >= 100) {
                            milisec = currMilisec;
                            publishProgress(Integer.valueOf(curr));
                        }
                        curr++;
                    }
                    // The local key packs the fields into decimal digits: minutes in the last two,
                    // then two digits each for hour, day and month, and the year in all the digits
                    // above those.
                    long localKey = converter.toLocalKey(converter.fromKey(cursor.getLong(1)));
                    long count = cursor.getLong(3);
                    
                    int year = (int)(localKey / 100000000);
                    int month = (int)(localKey % 100000000 / 1000000);
                    int day = (int)(localKey % 1000000 / 10000);
                    int hour = (int)(localKey % 10000 / 100);
                    int minute = (int)(localKey % 100);
                    
                    writer.append(String.valueOf(year)).append(',');
                    writer.append(String.valueOf(month)).append(',');
                    writer.append(String.valueOf(day)).append(',');
                    writer.append(String.valueOf(hour)).append(',');
                    writer.append(String.valueOf(minute)).append(',');
                    writer.append(String.valueOf(count)).append('\n');
                }
                writer.flush();
                outputStream.flush();
                result = Uri.fromFile(outputFile);
            } catch (IOException e) {
                Log.e("WalttendLite", "Saving file failed.", e);
            } finally {
                // Each close sits in its own try, so one failure does not skip the rest; the
                // database connection opened above is closed here as well.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.w("WalttendLite", e.getMessage(), e);
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.w("WalttendLite", e.getMessage(), e);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            // Cancellation can arrive after the loop has completed, so even a complete file is
            // deleted and null is returned.
            if (this.isCancelled()) {
                outputFile.delete();
                result = null;
            }
        }
        return result;
    }

    /** プログレスダイアログを閉じる */
    private void hideProgress() {
        if (!dialogDismissed) {
            exportView.progressDialog.dismiss();
        }
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final Uri doInBackground(Void... params) {
        return writeCsv();
    }

    /** 以降プログレスダイアログを閉じないようにする */
    public final void dismiss() {
    	dialogDismissed = true;
    }
    
    /* (非 Javadoc)
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected final void onCancelled() {
        // AsyncTask runs this instead of onPostExecute after cancel(), so the dialog closes and no
        // toast is shown.
        hideProgress();
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(Uri result) {
        hideProgress();
        if (result != null) {
            // In both branches the message resource takes the output file path as its format
            // argument.
            String msg = String.format(exportView.getResources().getString(MessageCodes.exportSucceeded),
                    this.outputFile);
            Toast.makeText(exportView, msg, Toast.LENGTH_LONG).show();
            if (shareAfter) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The file Uri travels as EXTRA_STREAM with a CSV MIME type. If no app handles
                // ACTION_SEND, a toast reports that instead.
                intent.setType("text/comma-separated-values");
                intent.putExtra(Intent.EXTRA_STREAM, result);
                try {
                    exportView.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(exportView, MessageCodes.shareAppNotFound, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            String msg = String.format(exportView.getResources().getString(MessageCodes.exportFailed),
                    this.outputFile);
            Toast.makeText(exportView, msg, Toast.LENGTH_LONG).show();
        }
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected final void onPreExecute() {
        TimestampConverter converter = new TimestampConverter();
        Calendar cal = new GregorianCalendar();
        // clear() zeroes every field, so both instants fall at local midnight. Picker months are
        // zero-based, like Calendar.MONTH.
        cal.clear();
        cal.set(Calendar.YEAR, exportView.startDatePicker.getYear());
        cal.set(Calendar.MONTH, exportView.startDatePicker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, exportView.startDatePicker.getDayOfMonth());
        startTime = converter.toGmtKey(cal.getTimeInMillis());

        cal.set(Calendar.YEAR, exportView.endDatePicker.getYear());
        cal.set(Calendar.MONTH, exportView.endDatePicker.getMonth());
        cal.set(Calendar.DATE, exportView.endDatePicker.getDayOfMonth());
        // Adding a day keeps the whole end date inside the exclusive end. From the last day of a
        // month, add() rolls over to the first of the next month.
        cal.add(Calendar.DATE, 1);
        endTime = converter.toGmtKey(cal.getTimeInMillis());

        // Stays -1 if the count query returns no row.
        int max = -1;
        {
            SQLiteDatabase database = exportView.database.getReadableDatabase();
            // Counts the rows in the same range whose RECORD_FLAG is normal or temporary.
            Cursor cursor = database.query("RECORD_COUNT", new String[] {"COUNT(*)"},
                    "? <= START_TIME AND START_TIME < ? AND RECORD_FLAG IN (?,?)",
                    new String[] {String.valueOf(startTime), String.valueOf(endTime),
                            String.valueOf(RecordCount.FLAG_NORMAL), String.valueOf(RecordCount.FLAG_TEMPORARY)},
                    null, null, null);
            if (cursor.moveToNext()) {
                max = cursor.getInt(0);
            }
            cursor.close();
            database.close();
        }

        // Reset because the dialog, which the view owns, may still hold an earlier export's
        // progress.
        exportView.progressDialog.setProgress(0);
        exportView.progressDialog.setMax(max);
        exportView.progressDialog.show();
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected final void onProgressUpdate(Integer... values) {
        exportView.progressDialog.setProgress(values[0]);
    }
}
