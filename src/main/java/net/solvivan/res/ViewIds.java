/*
 * Re-exports the generated view ids as constants for findViewById calls. One id can serve several
 * layouts. For example, exportButton is looked up both on the export screen and on the graph
 * screen, and each screen attaches its own listener.
 */
package net.solvivan.res;

import net.solvivan.walttendlite.R;

public final class ViewIds {
	/**
	 * Looked up by the calibration screen, which wires applyButton, calibrateButton and
	 * resetButton to its own click listeners.
	 */
	public static final int applyButton = R.id.applyButton;
	public static final int backButton = R.id.backButton;
	public static final int btn_get_pin = R.id.btn_get_pin;
	public static final int btn_show_confirm = R.id.btn_show_confirm;
	public static final int btn_submit_pin = R.id.btn_submit_pin;
	public static final int btn_sync = R.id.btn_sync;
	public static final int calibrateButton = R.id.calibrateButton;
	/**
	 * chartImage shows the rendered bitmap; chartSpinner's selected position picks the chart kind.
	 */
	public static final int chartImage = R.id.chartImage;
	public static final int chartSpinner = R.id.chartSpinner;
	/**
	 * The calibration screen stores delay as seek bar progress plus 50. For gain it stores
	 * round(gain*100)-1, so a gain of 0.5 sits at progress 49.
	 */
	public static final int delaySeekBar = R.id.delaySeekBar;
	public static final int edit_pin = R.id.edit_pin;
	public static final int endDatePicker = R.id.endDatePicker;
	/**
	 * Used on two screens: on the export screen it opens the file name dialog, and on the graph
	 * screen it gets a GraphRefreshListener.
	 */
	public static final int exportButton = R.id.exportButton;
	public static final int forwardButton = R.id.forwardButton;
	public static final int gainSeekBar = R.id.gainSeekBar;
	public static final int graphView = R.id.graphView;
	public static final int listView = R.id.listView;
	public static final int list_sync_states = R.id.list_sync_states;
	public static final int menuAbout = R.id.menuAbout;
	public static final int menuAddCounter = R.id.menuAddCounter;
	public static final int menuCalibration = R.id.menuCalibration;
	public static final int menuExport = R.id.menuExport;
	public static final int menuGraph = R.id.menuGraph;
	public static final int menuPreference = R.id.menuPreference;
	public static final int menuStop = R.id.menuStop;
	public static final int menuSyncState = R.id.menuSyncState;
	public static final int menu_sync_setup = R.id.menu_sync_setup;
	public static final int recordCountText = R.id.recordCountText;
	public static final int recordIcon = R.id.recordIcon;
	public static final int recordTimeText = R.id.recordTimeText;
	public static final int resetButton = R.id.resetButton;
	/**
	 * On the export screen, shareButton gets an ExportTimestampClickListener instead of the file
	 * name dialog.
	 */
	public static final int shareButton = R.id.shareButton;
	public static final int startButton = R.id.startButton;
	public static final int startDatePicker = R.id.startDatePicker;
	public static final int startIcon = R.id.startIcon;
	public static final int subtitleText = R.id.subtitleText;
	public static final int text_username = R.id.text_username;
	public static final int titleText = R.id.titleText;
	public static final int todayButton = R.id.todayButton;
	public static final int websiteButton = R.id.websiteButton;
	public static final int widgetButton = R.id.widgetButton;
	public static final int widgetCountText = R.id.widgetCountText;
}
