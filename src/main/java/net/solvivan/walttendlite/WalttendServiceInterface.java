/*
 * Declares what a client can call on the counting service: indexed counters (add, remove, reset,
 * run state, value, start date), today's and yesterday's totals, threshold, minimum interval and
 * calibration values, saving, and the enabled, notify and site-id settings. Every method throws
 * RemoteException because the implementation may sit behind a binder in another process.
 */
package net.solvivan.walttendlite;

import android.os.IInterface;
import android.os.RemoteException;

public interface WalttendServiceInterface
    extends IInterface
{

    /**
     * Index arguments address counters by position; ProgressPollTask walks positions 0 to
     * getCounterCount() minus 1 and reads each with getStartDate, getCounter and isCounterRunning.
     */
    public abstract int removeCounter(int index)
        throws RemoteException;

    public abstract void setThreshold(float threshold)
        throws RemoteException;

    public abstract void setCounterRunning(int index, boolean running)
        throws RemoteException;

    public abstract void setMinimumInterval(long interval)
        throws RemoteException;

    public abstract void setSiteId(String siteId)
        throws RemoteException;

    public abstract void setServiceEnabled(boolean enabled)
        throws RemoteException;

    /**
     * Calibration is passed as a whole float array in both directions, never one element at a
     * time.
     */
    public abstract void setCalibration(float calibration[])
        throws RemoteException;

    public abstract boolean usesWakeLock()
        throws RemoteException;

    public abstract int addCounter()
        throws RemoteException;

    public abstract int getCounter(int index)
        throws RemoteException;

    public abstract void setNotifyEnabled(boolean enabled)
        throws RemoteException;

    public abstract int getCounterCount()
        throws RemoteException;

    public abstract long getStartDate(int index)
        throws RemoteException;

    public abstract int getCounterToday()
        throws RemoteException;

    public abstract boolean isCounterRunning(int index)
        throws RemoteException;

    public abstract int getCounterYesterday()
        throws RemoteException;

    public abstract int resetCounter(int index)
        throws RemoteException;

    public abstract long getMinimumInterval()
        throws RemoteException;

    public abstract float getThreshold()
        throws RemoteException;

    public abstract float[] getCalibration()
        throws RemoteException;

    public abstract void saveCounters()
        throws RemoteException;

    public abstract void saveSettings()
        throws RemoteException;

    public abstract boolean isServiceEnabled()
        throws RemoteException;

    public abstract boolean isNotifyEnabled()
        throws RemoteException;

    public abstract String getSiteId()
        throws RemoteException;
}
