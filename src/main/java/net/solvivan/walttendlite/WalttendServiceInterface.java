package net.solvivan.walttendlite;

import android.os.IInterface;
import android.os.RemoteException;

public interface WalttendServiceInterface
    extends IInterface
{

    public abstract int getSlotValue(int i)
        throws RemoteException;

    public abstract void setThreshold(float f)
        throws RemoteException;

    public abstract void setSlotEnabled(int i, boolean flag)
        throws RemoteException;

    public abstract void setTimestamp(long l)
        throws RemoteException;

    public abstract void saveLabel(String s)
        throws RemoteException;

    public abstract void saveEnabled(boolean flag)
        throws RemoteException;

    public abstract void setValues(float values[])
        throws RemoteException;

    public abstract boolean isRunning()
        throws RemoteException;

    public abstract int getCount()
        throws RemoteException;

    public abstract int getSlotStatus(int i)
        throws RemoteException;

    public abstract void saveFlag(boolean flag)
        throws RemoteException;

    public abstract int getSize()
        throws RemoteException;

    public abstract long getSlotTimestamp(int i)
        throws RemoteException;

    public abstract int getTotal()
        throws RemoteException;

    public abstract boolean isSlotSet(int i)
        throws RemoteException;

    public abstract int getPosition()
        throws RemoteException;

    public abstract int getSlotDuration(int i)
        throws RemoteException;

    public abstract long getElapsed()
        throws RemoteException;

    public abstract float getRate()
        throws RemoteException;

    public abstract float[] getValues()
        throws RemoteException;

    public abstract void startTimer()
        throws RemoteException;

    public abstract void stopTimer()
        throws RemoteException;

    public abstract boolean isCheckedIn()
        throws RemoteException;

    public abstract boolean isCheckedOut()
        throws RemoteException;

    public abstract String getLabel()
        throws RemoteException;
}
