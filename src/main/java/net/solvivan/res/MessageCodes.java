/*
 * Re-exports the generated string resource ids as int constants. The upper-case and camel-case
 * names mirror the resource names unchanged. Every value is a resource id, not text. Callers
 * either pass it where an API accepts a resource id, as Toast.makeText and
 * AlertDialog.Builder.setMessage do, or turn it into text with getString first.
 */
package net.solvivan.res;

import net.solvivan.walttendlite.R;

public final class MessageCodes {
	public static final int CONFIRM_MESSAGE = R.string.CONFIRM_MESSAGE;
	public static final int ERROR_DOWNLOAD = R.string.ERROR_DOWNLOAD;
	public static final int ERROR_UPLOAD = R.string.ERROR_UPLOAD;
	public static final int ERROR_USER_BASE = R.string.ERROR_USER_BASE;
	public static final int FETCHING_ACCESS_INFO = R.string.FETCHING_ACCESS_INFO;
	public static final int FIRST_SETUP_MESSAGE = R.string.FIRST_SETUP_MESSAGE;
	public static final int NO_ACCOUNT = R.string.NO_ACCOUNT;
	public static final int PIN_EMPTY = R.string.PIN_EMPTY;
	public static final int PREF_AUTO_START = R.string.PREF_AUTO_START;
	public static final int PROGRESS_DOWNLOAD = R.string.PROGRESS_DOWNLOAD;
	public static final int PROGRESS_UPLOAD = R.string.PROGRESS_UPLOAD;
	public static final int PROGRESS_USER_BASE = R.string.PROGRESS_USER_BASE;
	public static final int RESETUP_MESSAGE = R.string.RESETUP_MESSAGE;
	public static final int SETTINGS_APPLIED = R.string.SETTINGS_APPLIED;
	public static final int SYNCING = R.string.SYNCING;
	public static final int SYNC_HOST = R.string.SYNC_HOST;
	public static final int aboutMessage = R.string.aboutMessage;
	public static final int androidCounterLabel = R.string.androidCounterLabel;
	public static final int appName = R.string.appName;
	/**
	 * calibrationMessage is the text of the confirmation dialog that comes before calibration.
	 * calibrating is the message of the calibration progress dialog that follows it.
	 */
	public static final int calibrationMessage = R.string.calibrationMessage;
	public static final int calibrating = R.string.calibrating;
	public static final int cannotWriteFormat = R.string.cannotWriteFormat;
	public static final int chartHeader = R.string.chartHeader;
	public static final int dayAxisTitle = R.string.dayAxisTitle;
	/**
	 * exportFailed and exportSucceeded are both fed to String.format with the written File as the
	 * only argument when the graph screen saves a chart image, so each string needs exactly one
	 * format slot.
	 */
	public static final int exportFailed = R.string.exportFailed;
	/**
	 * Title of the dialog in which the export screen asks for a file name.
	 */
	public static final int exportFileNameTitle = R.string.exportFileNameTitle;
	public static final int exportSucceeded = R.string.exportSucceeded;
	/**
	 * Message of the export screen's progress dialog, set once in its onCreate.
	 */
	public static final int exporting = R.string.exporting;
	public static final int hourAxisTitle = R.string.hourAxisTitle;
	public static final int notificationText = R.string.notificationText;
	public static final int notificationTicker = R.string.notificationTicker;
	public static final int notificationTitle = R.string.notificationTitle;
	public static final int notifyEnabledKey = R.string.notifyEnabledKey;
	public static final int ok = R.string.ok;
	public static final int serviceEnabledKey = R.string.serviceEnabledKey;
	public static final int shareAppNotFound = R.string.shareAppNotFound;
	public static final int siteKey = R.string.siteKey;
	public static final int storageUnavailable = R.string.storageUnavailable;
	public static final int syncSetupFailed = R.string.syncSetupFailed;
	public static final int tenMinuteValueFormat = R.string.tenMinuteValueFormat;
	public static final int totalCountFormat = R.string.totalCountFormat;
	public static final int valueFormat = R.string.valueFormat;
	public static final int walttendLabel = R.string.walttendLabel;
}
