/*
 * Keeps the app's local SQLite store: attendance counts per time interval in RECORD_COUNT, keyed
 * settings in VALUE_HOLDER and per-month sync marks in SYNC_STATE. Counts come in through
 * insertRecordCount and are read back by time range. updateSyncStates and loadUploadSummary each
 * scan only rows whose ID is above a watermark held in VALUE_HOLDER (LAST_STATE_ID and
 * LAST_UPLOAD_ID). START_TIME is a yyyyMMddHHmm number, so months are found by integer division.
 * archiveRecordCounts moves a month's rows from normal to archived, which removes them from every
 * scan and range query here.
 */
package net.solvivan.walttendlite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.solvivan.walttendlite.model.CounterState;
import net.solvivan.walttendlite.model.LabeledRecord;
import net.solvivan.walttendlite.model.Period;
import net.solvivan.walttendlite.model.RecordCount;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AttendanceDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run. It handles only an old version of 1, adding the flag
     * column and the two extra tables.
     */
    private static final int VERSION = 2;

    public AttendanceDbHelper(Context context, String fileName) {
        super(context, fileName, null, VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // START_TIME and END_TIME hold yyyyMMddHHmm numbers. RECORD_FLAG takes RecordCount's FLAG_
        // values.
        db.execSQL("CREATE TABLE RECORD_COUNT(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "START_TIME INTEGER, " + "END_TIME INTEGER, " + "COUNT INTEGER, "
                + "RECORD_FLAG INTEGER)");

        // Every range query and archive pass filters on START_TIME.
        db.execSQL("CREATE INDEX IDX_RECORD_COUNT ON RECORD_COUNT(START_TIME)");

        // KEY is UNIQUE, so the update-then-insert in saveValueHolder keeps one row per key.
        db.execSQL("CREATE TABLE VALUE_HOLDER(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "KEY TEXT UNIQUE, " + "NUM_VALUE INTEGER, " + "TEXT_VALUE TEXT)");

        // YEAR_MONTH holds a running month index (year * 12 + zero-based month), not yyyyMM; see
        // updateSyncStates.
        db.execSQL("CREATE TABLE SYNC_STATE(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "YEAR_MONTH INTEGER UNIQUE, " + "REMOTE_UPDATE_AT INTEGER, "
                + "LAST_SYNC_AT INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 stores are migrated. Existing rows are marked normal so the upload and
        // sync scans pick them up.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE RECORD_COUNT ADD COLUMN RECORD_FLAG INTEGER");
            db.execSQL("UPDATE RECORD_COUNT SET RECORD_FLAG = " + RecordCount.FLAG_NORMAL);

            db.execSQL("CREATE TABLE VALUE_HOLDER(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "KEY TEXT UNIQUE, " + "NUM_VALUE INTEGER, " + "TEXT_VALUE TEXT)");

            db.execSQL("CREATE TABLE SYNC_STATE(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "YEAR_MONTH INTEGER UNIQUE, " + "REMOTE_UPDATE_AT INTEGER, "
                    + "LAST_SYNC_AT INTEGER)");

            // The tables must exist before this. Both watermarks start at 0, so the first scans
            // cover every existing row.
            saveValueHolder(db, new LabeledRecord(0, "LAST_UPLOAD_ID", 0, null));
            saveValueHolder(db, new LabeledRecord(0, "LAST_STATE_ID", 0, null));
        }
    }

    /**
     * Returns the new row ID, or -1 if SQLite rejects the insert. AUTOINCREMENT keeps IDs rising,
     * which the watermark scans rely on.
     */
    public static long insertRecordCount(SQLiteDatabase mDatabase, RecordCount recordCount) {
        ContentValues values = new ContentValues();
        values.put("START_TIME", recordCount.getStartTime());
        values.put("END_TIME", recordCount.getEndTime());
        values.put("COUNT", recordCount.getCount());
        values.put("RECORD_FLAG", recordCount.getRecordFlag());
        long id = mDatabase.insert("RECORD_COUNT", null, values);
        return id;
    }

    /**
     * The range on START_TIME is half-open, e.g. 202403000000 to 202404000000 covers March 2024.
     * Archived rows are left out, and the caller must close the cursor.
     */
    public static Cursor queryRecordCounts(SQLiteDatabase db, long fromC14y, long toC14y) {
        Cursor cursor = db.query("RECORD_COUNT", new String[]{"ID", "START_TIME", "END_TIME",
                "COUNT"}, "? <= START_TIME AND START_TIME < ? AND RECORD_FLAG IN (?,?)",
                new String[]{String.valueOf(fromC14y), String.valueOf(toC14y),
                        String.valueOf(RecordCount.FLAG_NORMAL), String.valueOf(RecordCount.FLAG_TEMPORARY)},
                null, null, "START_TIME");
        return cursor;
    }

    /**
     * Returns the row for key, or null if there is none. KEY is unique, so the first match is the
     * only one.
     */
    private static LabeledRecord findValueHolder(SQLiteDatabase db, String key) {
        LabeledRecord result = null;
        Cursor cursor = db.rawQuery("SELECT ID, KEY, NUM_VALUE, TEXT_VALUE "
                + "FROM VALUE_HOLDER WHERE KEY=?", new String[]{key});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String it_key = cursor.getString(1);
            long num_value = cursor.getLong(2);
            String text_value = cursor.getString(3);
            result = new LabeledRecord(id, it_key, num_value, text_value);
            break;
        }
        cursor.close();
        return result;
    }

    public static void updateSyncStates(SQLiteDatabase db) {
        List<Period> syncStates = loadSyncStates(db);
        Map<Long, Period> syncStateMap = new TreeMap<Long, Period>();
        for (Period it : syncStates) {
            syncStateMap.put(it.getYearMonth(), it);
        }

        LabeledRecord labeledRecord = findValueHolder(db, "LAST_STATE_ID");
        long lastStateId = 0L;
        if (labeledRecord != null) {
            lastStateId = labeledRecord.getNumValue();
        }
        List<Period> list = new ArrayList<Period>();
        // Groups new normal rows by yyyyMM (START_TIME/1000000) and takes the highest ID per
        // month, so lastStateId ends as the largest ID seen.
        Cursor statCursor = db.rawQuery("SELECT MAX(ID),ROUND(START_TIME/1000000) "
                + "FROM RECORD_COUNT " + "WHERE ID > ? AND RECORD_FLAG=? "
                + "GROUP BY ROUND(START_TIME/1000000) " + "ORDER BY 1", new String[]{
                String.valueOf(lastStateId), String.valueOf(RecordCount.FLAG_NORMAL)});
        while (statCursor.moveToNext()) {
            lastStateId = Math.max(lastStateId, statCursor.getLong(0));
            long yearMonth = statCursor.getLong(1);
            // A month value of zero comes from a START_TIME below 1000000 and is skipped.
            if (yearMonth != 0) {
                // yyyyMM (1-based month) to a running month index
                yearMonth = (yearMonth / 100) * 12 + ((yearMonth % 100) - 1);

                Period period = syncStateMap.get(yearMonth);
                if (period == null) {
                    period = new Period(0, yearMonth, null, null);
                } else {
                    // A known month with new data loses its last sync time, so it counts as
                    // unsynced again; its remote time is kept.
                    period.setLastSyncAt(null);
                }
                list.add(period);
            }
        }
        statCursor.close();
        for (Period it : list) {
            saveSyncState(db, it);
        }

        // Saved only after all months are written, so the next call sees only rows added later.
        labeledRecord = new LabeledRecord(0, "LAST_STATE_ID", lastStateId, null);
        saveValueHolder(db, labeledRecord);
    }

    /**
     * Upserts by YEAR_MONTH. Null dates are stored as 0, which loadSyncStates turns back into
     * null. On insert, the new row ID is written back into syncState.
     */
    public static void saveSyncState(SQLiteDatabase db, Period syncState) {
        ContentValues values = new ContentValues();
        values.put("REMOTE_UPDATE_AT",
                syncState.getRemoteUpdateAt() != null ? syncState.getRemoteUpdateAt().getTime() : 0L);
        values.put("LAST_SYNC_AT",
                syncState.getLastSyncAt() != null ? syncState.getLastSyncAt().getTime() : 0L);
        int count = db.update("SYNC_STATE", values, "YEAR_MONTH=?",
                new String[]{String.valueOf(syncState.getYearMonth())});
        if (count == 0) {
            values.put("YEAR_MONTH", syncState.getYearMonth());
            syncState.setId(db.insert("SYNC_STATE", null, values));
        }
    }

    /**
     * Upserts by KEY. When a new row is inserted, its ID is written back into labeledRecord.
     */
    public static void saveValueHolder(SQLiteDatabase db, LabeledRecord labeledRecord) {
        ContentValues values = new ContentValues();
        values.put("NUM_VALUE", labeledRecord.getNumValue());
        values.put("TEXT_VALUE", labeledRecord.getTextValue());
        int count = db.update("VALUE_HOLDER", values, "KEY=?",
                new String[]{labeledRecord.getKey()});
        if (count == 0) {
            values.put("KEY", labeledRecord.getKey());
            labeledRecord.setId(db.insert("VALUE_HOLDER", null, values));
        }
    }

    /**
     * Returns the rows sorted by month index, oldest first.
     */
    public static List<Period> loadSyncStates(SQLiteDatabase db) {
        List<Period> result = new ArrayList<Period>();
        Cursor cursor = db.rawQuery("SELECT ID,YEAR_MONTH, "
                + "REMOTE_UPDATE_AT, LAST_SYNC_AT " + "FROM SYNC_STATE ORDER BY YEAR_MONTH",
                new String[]{});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            long year_month = cursor.getLong(1);
            long remote_update_at = cursor.getLong(2);
            long last_sync_at = cursor.getLong(3);

            result.add(new Period(id, year_month, remote_update_at != 0L ? new Date(remote_update_at) : null, last_sync_at != 0 ? new Date(last_sync_at) : null));
        }
        cursor.close();
        return result;
    }

    /**
     * month is zero-based, as in loadUploadSummary. Throws unless the caller has opened a
     * transaction, so the delete and the flag change commit together.
     */
    public static void archiveRecordCounts(SQLiteDatabase db, long year, long month) {
        if (!db.inTransaction()) {
            throw new SQLException("Transaction is not started.");
        }

        long fromC14y = year * 100000000L + (month + 1) * 1000000L;
        // December wraps to the next year: year 2024, month 11 gives 202412000000 to 202501000000,
        // while month 2 gives 202403000000 to 202404000000.
        long toC14y = (month >= 11 ? year + 1 : year) * 100000000L + ((month >= 11 ? 0 : month + 1) + 1) * 1000000L;

        // Clean
        db.delete("RECORD_COUNT", "? <= START_TIME AND START_TIME < ? AND RECORD_FLAG = ?",
                new String[]{String.valueOf(fromC14y), String.valueOf(toC14y),
                        String.valueOf(RecordCount.FLAG_TEMPORARY)});

        // Update flag
        ContentValues values = new ContentValues();
        // Archived rows drop out of queryRecordCounts, updateSyncStates and loadUploadSummary,
        // which read only the normal or temporary flags.
        values.put("RECORD_FLAG", RecordCount.FLAG_ARCHIVED);
        db.update("RECORD_COUNT", values,
                "? <= START_TIME AND START_TIME < ? AND RECORD_FLAG = ?", new String[]{
                        String.valueOf(fromC14y), String.valueOf(toC14y),
                        String.valueOf(RecordCount.FLAG_NORMAL)});
    }

    /**
     * Builds a 10-minute histogram for the earliest month that has normal rows past
     * LAST_UPLOAD_ID, and returns null when there are none. It does not move the watermark; the
     * result's lastId is the highest ID included.
     */
    public static CounterState loadUploadSummary(SQLiteDatabase db) {
        CounterState state = new CounterState();
        state.resetLimit();

        long lastRecordId = -1;
        Cursor cursor = null;
        try {
            LabeledRecord labeledRecord = findValueHolder(db, "LAST_UPLOAD_ID");
            long lastId = 0;
            if (labeledRecord != null) {
                lastId = labeledRecord.getNumValue();
            }
            cursor = db.query("RECORD_COUNT", new String[]{"ID", "START_TIME", "COUNT"},
                    "ID > ? AND RECORD_FLAG = ?",
                    new String[]{String.valueOf(lastId), String.valueOf(RecordCount.FLAG_NORMAL)},
                    null, null, "START_TIME");

            int[] buckets = state.getBuckets();
            // Rows arrive in START_TIME order, so the first row sets the month and the first row
            // of a later month ends the loop.
            while (cursor.moveToNext()) {
                long startTime = cursor.getLong(1);
                int count = cursor.getInt(2);

                // START_TIME is encoded as yyyyMMddHHmm
                int year = (int) (startTime / 100000000L);
                int month = (int) ((startTime % 100000000L) / 1000000L) - 1;
                int day = (int) ((startTime % 1000000L) / 10000L) - 1;
                int hour = (int) ((startTime % 10000L) / 100L);
                // Minutes since the month began: 202403021530 gives day index 1 and hour 15, so 30
                // + 1440 + 900 = 2370, which is bucket 237.
                int min10 = (int) (startTime % 100L) + (day * 24 * 60) + (hour * 60);
                if (lastRecordId == -1L) {
                    state.setYear(year);
                    state.setMonth(month);
                } else if (!(state.getYear() == year && state.getMonth() == month)) {
                    break;
                }
                // IDs need not follow START_TIME order, so the maximum is kept.
                lastRecordId = Math.max(lastRecordId, cursor.getLong(0));

                // one bucket per 10 minutes of the month
                min10 = min10 / 10;
                // Indices outside the buckets array are ignored.
                if (0 <= min10 && min10 < buckets.length) {
                    // A bucket holding Integer.MAX_VALUE is treated as empty and overwritten;
                    // other buckets accumulate.
                    if (buckets[min10] == Integer.MAX_VALUE) {
                        buckets[min10] = count;
                    } else {
                        buckets[min10] += count;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (lastRecordId == -1L) {
            state = null;
        } else {
            state.setLastId(lastRecordId);
        }
        return state;
    }
}
