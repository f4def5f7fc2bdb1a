/*
 * Runs a full sync on a background thread in three phases and stops at the first phase that fails.
 * First it uploads pending monthly counts. Next it fetches the server's list of months with their
 * update times and merges it into the local sync state. Last it downloads each month whose merged
 * status calls for it and replaces the local counts for that month. Each request authenticates
 * with a challenge hash from ApiTask and is retried once with a new hash if it fails. Progress
 * codes and the final error code reach the SyncListener through AsyncTask's UI-thread callbacks.
 */
package net.solvivan.walttendlite.api;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.solvivan.res.MessageCodes;
import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.db.TimestampConverter;
import net.solvivan.walttendlite.model.CounterState;
import net.solvivan.walttendlite.model.DayRecord;
import net.solvivan.walttendlite.model.LabeledRecord;
import net.solvivan.walttendlite.model.Period;
import net.solvivan.walttendlite.model.RecordCount;
import net.solvivan.walttendlite.model.RecordType;
import net.solvivan.walttendlite.model.UploadMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncTask extends ApiTask {

	/**
	 * Supplies the writable database used by all three phases.
	 */
	private AttendanceDbHelper database;
	private SyncListener       listener;
	
	public SyncTask(Credentials c, SyncListener listener, AttendanceDbHelper database) {
		super(c);
		this.listener = listener;
		this.database = database;
	}
	
	/**
	 * Builds the upload string with one slot per 10 minutes of the state's month. Month is
	 * zero-based here, the Calendar convention, matching the +1 in the datetime parameter. Setting
	 * day 1, adding a month and subtracting a day gives the month's last day, so a 30-day month
	 * yields 30*144 = 4320 slots.
	 */
	private static String buildRecordsParam(CounterState counterState) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(counterState.getYear(), counterState.getMonth(), 1);
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// one slot per 10 minutes for every day of the month
		int length = day * 24 * 6;
		StringBuilder sb = new StringBuilder();
		// The buckets array must hold at least as many entries as the month has slots, or indexing
		// throws.
		int[] counts = counterState.getBuckets();
		for (int i=0 ; i<length ; i++) {
			if (i > 0) {
				sb.append('_');
			}
			// Integer.MAX_VALUE marks a slot with no value and leaves it empty between separators:
			// counts {3, MAX, 5} give "3__5".
			if (counts[i] != Integer.MAX_VALUE) {
				sb.append(counts[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Uploads one summary per transaction until loadUploadSummary returns null or the task is
	 * cancelled. Returns false on a missing hash, a failed request or a non-zero result. In that
	 * case endTransaction runs without setTransactionSuccessful, so LAST_UPLOAD_ID is rolled back.
	 * Returns true when the loop ends for lack of data or because the task was cancelled.
	 */
	private static boolean uploadRecords(ApiTask asyncTask, SQLiteDatabase db) {
		boolean complete = true;
		while(!asyncTask.isCancelled()) {
			db.beginTransaction();
			try {
				CounterState counterState = AttendanceDbHelper.loadUploadSummary(db);
				if (counterState != null) {
					asyncTask.publishValues(new Integer[] { MessageCodes.PROGRESS_UPLOAD });
            		counterState.setUploadMode(UploadMode.MAX);
    				String hashedPassword;
    				Map<String, String> params = new HashMap<String, String>();
    				hashedPassword = asyncTask.getHashedPassword();
    				if (hashedPassword == null) {
    					return false;
    				}
					params.put("format", "json");
					params.put("step", "10");
					params.put("apiKey", asyncTask.credentials.getApiKey());
					params.put("username", asyncTask.credentials.getUsername());
					params.put("hashedPassword", hashedPassword);
					// The format is a four-digit year and two-digit one-based month, then the
					// literal day 01, time 0000 and offset -0000.
					params.put("datetime", String.format("%04d%02d010000-0000", counterState.getYear(), counterState.getMonth()+1));
					String records = buildRecordsParam(counterState);
					params.put("records", records);
					Locale locale = Locale.getDefault();
					if (locale != null && locale.getCountry() != null) {
    					params.put("country", locale.getCountry());
					}
                    if (locale != null && locale.getLanguage() != null) {
                        params.put("language", locale.getLanguage());
                    }
					// Any mode other than SET falls through default and is sent as "max".
					switch (counterState.getUploadMode()) {
					default:
					case UploadMode.MAX:
						params.put("mode", "max");
						break;
					case UploadMode.SET:
						params.put("mode", "set");
						break;
					}
	    			// A failed request cleared the challenge, so this getHashedPassword call
	    			// fetches a new one before the single retry.
	    			CharSequence result = asyncTask.requestHttp("https://attendance-sync.example/api/v1/uploadRecord", params, true);
	    			if (result == null) {
    					hashedPassword = asyncTask.getHashedPassword();
	    				if (hashedPassword == null) {
	    					return false;
	    				}
	    				params.put("hashedPassword", hashedPassword);
		    			result = asyncTask.requestHttp("https://attendance-sync.example/api/v1/uploadRecord", params, true);
	    			}
	    			if (result == null) {
	                    return false;
	                }
	    			try {
	                    JSONObject o = new JSONObject(String.valueOf(result));
	                    if (o.getInt("result") != 0) {
	                        return false;
	                    }
	                } catch (JSONException e) {
                        Log.w("Walttend", e.getMessage(), e);
	                    return false;
	                }
                    // Saved in the same transaction as the upload, so the last uploaded id is
                    // committed only after the server reports result 0.
                    AttendanceDbHelper.saveValueHolder(db, new LabeledRecord(0L, "LAST_UPLOAD_ID", counterState.getLastId(), null));
                    db.setTransactionSuccessful();
				} else {
					// No uploadable data
					break;
				}
			} finally {
				db.endTransaction();
			}
		}
		return complete;
	}
	
	/**
	 * For each key of year*12 + zero-based month, downloads that month's slot counts and replaces
	 * the local counts. Returns false on a missing hash or on the first month that cannot be
	 * fetched or parsed. Months processed before that keep their committed changes.
	 */
	private static boolean downloadRecords(ApiTask asyncTask, SQLiteDatabase db, List<Long> downloadList) {

		boolean complete = true;
		TimestampConverter converter = new TimestampConverter();
		String hashedPassword;
		Map<String, String> params = new HashMap<String, String>();
		hashedPassword = asyncTask.getHashedPassword();
		// The params map is reused for every month; only yearMonth changes, plus hashedPassword
		// after a retry, so later months use the refreshed hash.
		if (hashedPassword != null) {
			params.put("format", "json");
			params.put("step", "10");
			params.put("apiKey", asyncTask.credentials.getApiKey());
			params.put("username", asyncTask.credentials.getUsername());
			params.put("hashedPassword", hashedPassword);
			params.put("timezoneOffset", "0");
			for (Long yearMonthKey : downloadList) {
				asyncTask.publishValues(new Integer[] { MessageCodes.PROGRESS_DOWNLOAD });
    			int year = (int)(yearMonthKey / 12);
    			// month is one-based here: key year*12+11 gives month 12 in the yearMonth
    			// parameter.
    			int month = (int)(yearMonthKey % 12) + 1;
    			params.put("yearMonth", String.format("%04d%02d", year, month));
    			CharSequence result = asyncTask.request("https://attendance-sync.example/api/v1/downloadRecord", params);
    			if (result == null) {
    				hashedPassword = asyncTask.getHashedPassword();
    				if (hashedPassword == null) {
    					return false;
    				}
    				params.put("hashedPassword", hashedPassword);
	    			result = asyncTask.request("https://attendance-sync.example/api/v1/downloadRecord", params);
    			}
    			
    			DayRecord record = null;
    			if (result != null) {
    				// Parses 17 digits of year through milliseconds followed by a numeric zone
    				// offset such as +0900.
    				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
    				record = new DayRecord();
    				record.setYearMonth(yearMonthKey);
    				try {
                        JSONObject o = new JSONObject(String.valueOf(result));
                        if (o.getInt("result") == 0) {
                            record.setUpdatedAt(format.parse(o.getString("updatedAt")));
                            record.setStep(o.getInt("step"));
                            JSONArray structs = o.getJSONArray("values");
                            int[] counts = new int[structs.length()];
                            for (int i=0 ; i<structs.length() ; i++) {
                            	counts[i] = structs.getInt(i);
                            }
                            record.setCounts(counts);
                        } else {
                            record = null;
                        }
                    } catch (ParseException e) {
                        Log.w("Walttend", e.getMessage(), e);
                        record = null;
                    } catch (JSONException e) {
                        Log.w("Walttend", e.getMessage(), e);
                        record = null;
                    }
    			}
    			if (record != null) {
	    			int year2 = (int)(record.getYearMonth() / 12);
	    			// Unlike month above, month2 is zero-based, as the archive and month-start
	    			// helpers receive it.
	    			int month2 = (int)(record.getYearMonth() % 12);
	    			long startTimeOfMonth = converter.getMonthStartMillis(year2, month2);
					db.beginTransaction();
					try {
	    				// archive already recorded data in timestamp range
		    			AttendanceDbHelper.archiveRecordCounts(db, year2, month2);
		    			int downloadInterval = record.getStep();
		    			int[] downloadData = record.getCounts();
		    			// Slot i covers step minutes starting i*step minutes after the month
		    			// start. With step 10, slot 3 spans minutes 30 to 40. Zero slots insert
		    			// nothing but still advance the clock, so later slots stay aligned.
		    			for (int i=0 ; i<downloadData.length ; i++) {
		    				if (downloadData[i] != 0) {
			    				long startAt = startTimeOfMonth;
			    				startTimeOfMonth += downloadInterval * 60 * 1000;
			    				long endAt = startTimeOfMonth;
		    					// Rows from the server are inserted with the temporary flag.
		    					RecordCount recordCount = new RecordCount(converter.toGmtKey(startAt), converter.toGmtKey(endAt), downloadData[i], RecordCount.FLAG_TEMPORARY);
		    					AttendanceDbHelper.insertRecordCount(db, recordCount);
		    				} else {
			    				startTimeOfMonth += downloadInterval * 60 * 1000;
		    				}
		    			}
						// The server's updatedAt is passed for both date arguments of the stored
						// sync state.
						AttendanceDbHelper.saveSyncState(db, new Period(0L, record.getYearMonth(), record.getUpdatedAt(), record.getUpdatedAt()));
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
    			} else {
    				return false;
    			}
			}
		} else {
			complete = false;
		}
		return complete;
	}
	
	/**
	 * Fetches the server's months with their update times and merges them with the local sync
	 * states into the caller's syncRecord, keyed by year*12 + zero-based month. Every merged entry
	 * is then saved. Returns true only when the merge transaction commits.
	 */
	private static boolean syncUserBase(ApiTask asyncTask, SQLiteDatabase db, TreeMap<Long, Period> syncRecord) {
		boolean result = false;
		
		asyncTask.publishValues(new Integer[] { MessageCodes.PROGRESS_USER_BASE });
		String hashedPassword;
		Map<String, String> params = new HashMap<String, String>();
		hashedPassword = asyncTask.getHashedPassword();
		if (hashedPassword != null) {
			params.put("format", "json");
			params.put("apiKey", asyncTask.credentials.getApiKey());
			params.put("username", asyncTask.credentials.getUsername());
			params.put("hashedPassword", hashedPassword);
			CharSequence httpResult = asyncTask.request("https://attendance-sync.example/api/v1/getUserBase", params);
			
			if (httpResult == null) {
            	hashedPassword = asyncTask.getHashedPassword();
            	if (hashedPassword == null) {
            		return false;
            	} else {
            		params.put("hashedPassword", hashedPassword);
    				httpResult = asyncTask.request("https://attendance-sync.example/api/v1/getUserBase", params);
            	}
			}
			
			if (httpResult != null) {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
				List<Period> newPeriods = new ArrayList<Period>();
				try {
                    JSONObject o = new JSONObject(String.valueOf(httpResult));
                    // A non-zero result leaves newPeriods empty rather than null, so the local
                    // states are still refreshed and true is returned.
                    if (o.getInt("result") == 0) {
                        JSONArray array = o.getJSONArray("yearMonthKeys");
                        for (int i=0 ; i<array.length() ; i++) {
                            JSONObject o2 = array.getJSONObject(i);
                            Period period = new Period();
                            long yearMonth = o2.getLong("yearMonth");
                            // Converts YYYYMM to the key: (YYYYMM/100)*12 + MM - 1, so month 01
                            // maps to year*12 + 0.
                            period.setYearMonth((yearMonth/100)*12+(yearMonth%100)-1);
                            period.setRemoteUpdateAt(format.parse(o2.getString("updatedAt")));
                            newPeriods.add(period);
                        }
                    }
                } catch (ParseException e) {
                    Log.w("Walttend", e.getMessage(), e);
                    newPeriods = null;
                } catch (JSONException e) {
                    Log.w("Walttend", e.getMessage(), e);
                    newPeriods = null;
                }
				if (newPeriods != null) {
					db.beginTransaction();
					try {
						// Reflect sync state
						AttendanceDbHelper.updateSyncStates(db);

						// Load sync state
						List<Period> loadedSyncStates = AttendanceDbHelper.loadSyncStates(db);
						for (Period period : loadedSyncStates) {
							syncRecord.put(period.getYearMonth(), period);
						}
						// Merge loaded list
						for (Period period : newPeriods) {
							// A known month keeps its local fields and only takes the remote
							// update time; an unknown month is added as parsed.
							Period p2 = syncRecord.get(period.getYearMonth());
							if (p2 == null) {
								syncRecord.put(period.getYearMonth(), period);
							} else {
								p2.setRemoteUpdateAt(period.getRemoteUpdateAt());
							}
						}
						for (Period period : syncRecord.values()) {
							AttendanceDbHelper.saveSyncState(db, period);
						}
						db.setTransactionSuccessful();
						result = true;
					} finally {
						db.endTransaction();
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
        Integer lastError = null;
		SQLiteDatabase db = database.getWritableDatabase();
		do {
			// Upload Phase
			if (!uploadRecords(this, db)) {
				lastError = MessageCodes.ERROR_UPLOAD;
				break;
			}
			
			TreeMap<Long, Period> syncRecord = new TreeMap<Long, Period>();
			if (!syncUserBase(this, db, syncRecord)) {
				lastError = MessageCodes.ERROR_USER_BASE;
				break;
			}
			
			// List up records that need to be fetched.
			List<Long> downloadList = new ArrayList<Long>();
			// Only months whose merged status is REVERSED or OPEN are downloaded, in ascending key
			// order from the TreeMap.
			for (Period r: syncRecord.values()) {
				switch (r.getStatus()) {
				case RecordType.REVERSED:
				case RecordType.OPEN:
					downloadList.add(r.getYearMonth());
					break;
				default:
					break;
				}
			}

			// Download Phase
			if (!downloadRecords(this, db, downloadList)) {
				lastError = MessageCodes.ERROR_DOWNLOAD;
				break;
			}
		} while(false);
		
		return lastError;
	}
	
	@Override
	protected final void onPostExecute(Object result0) {
        Integer result = (Integer)result0;
		if (listener != null) {
			if (result == null) {
				listener.onSuccess();
			} else {
				listener.onError(result);
			}
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] values0) {
	    Integer[] values = (Integer[])values0;
		if (listener != null) {
			if (values.length > 0) {
				listener.onProgress(values[0]);
			}
		}
	}

}
