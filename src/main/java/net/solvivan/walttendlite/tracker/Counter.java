package net.solvivan.walttendlite.tracker;

public interface Counter {
    
    /**
     * The number of counters is changed.
     * @return The number of counters.
     */
    public int addCounter();
    /**
     * The number of counters is changed.
     * @param index in [0,getCounterCount()); other values change nothing.
     * @return The number of counters.
     */
    public int removeCounter(int index);
    /**
     * Get the number of counters.
     */
    public int getCounterCount();
    /**
     * 
     * @param index
     * @return
     * -1 when index is invalid.
     */
    public int getCounter(int index);
    /**
     * 
     * @param index
     * @return
     * -1 when index is invalid.
     */
    public int resetCounter(int index);
    /**
     * @return false when index is invalid.
     */
    public boolean isCounterRunning(int index);
    /**
     * Invalid indexes are ignored.
     */
    public void setCounterRunning(int index, boolean running);
    /**
     * The counter for yesterday of steps. Synchronizzed.
     */
    public int getCounterYesterday();
    /**
     * The counter for today of steps.
     */
    public int getCounterToday();
    /**
     * 
     * @param index
     * @return -1L when index is invalid.
     */
    public long getStartDate(int index);
    public long getMinimumInterval();
    public float getThreshold();
    public void setThreshold(float threshold);
    public void setMinimumInterval(long interval);
    /**
     * Takes the first three values. getCalibration returns a copy.
     */
    public void setCalibration(float[] calibration);
    public float[] getCalibration();
    /**
     * True for implementations whose start() creates a partial wake lock.
     */
    public boolean usesWakeLock();
    /**
     * Loads stored settings and counters. Call it before resume(), stop() and the threshold,
     * interval and save methods.
     */
    public void start();
    /**
     * Only the first call after start() registers the widget receiver and shows the notification.
     */
    public void resume();
    /**
     * Saves settings and counters, then undoes start() and resume().
     */
    public void stop();
    public void saveSettings();
    public void saveCounters();
    public void refreshNotification();
}
