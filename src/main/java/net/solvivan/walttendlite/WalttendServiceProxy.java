/*
 * Turns each WalttendServiceInterface call into a binder transaction. begin opens a parcel holding
 * the interface token, arguments are appended in a fixed order, and call transacts and returns the
 * reply parcel for the result to be read. The transaction codes 1 to 25 and the order of arguments
 * and results must match WalttendServiceInterfaceStub exactly, or the other side reads the wrong
 * method or values.
 */
package net.solvivan.walttendlite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client side of {@link WalttendServiceInterfaceStub} for a binder of another process.
 * */
final class WalttendServiceProxy implements WalttendServiceInterface {
    /**
     * Written first into every request; the receiving stub checks it before reading any arguments.
     */
    private static final String DESCRIPTOR = "net.solvivan.walttendlite.WalttendServiceInterface";

    private final IBinder remote;

    WalttendServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /** Sends the call; the reply is positioned at the result. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
        }
        return reply;
    }

    @Override
    public boolean usesWakeLock() throws RemoteException {
        // Booleans travel as ints: any nonzero value reads as true, and the setters write 1 or 0.
        return call(1, begin()).readInt() != 0;
    }

    @Override
    public int getCounterToday() throws RemoteException {
        return call(2, begin()).readInt();
    }

    @Override
    public int getCounterYesterday() throws RemoteException {
        return call(3, begin()).readInt();
    }

    @Override
    public int getCounterCount() throws RemoteException {
        return call(4, begin()).readInt();
    }

    @Override
    public int getCounter(int i) throws RemoteException {
        Parcel data = begin();
        data.writeInt(i);
        return call(5, data).readInt();
    }

    @Override
    public long getStartDate(int i) throws RemoteException {
        Parcel data = begin();
        data.writeInt(i);
        return call(6, data).readLong();
    }

    @Override
    public int resetCounter(int i) throws RemoteException {
        Parcel data = begin();
        data.writeInt(i);
        return call(7, data).readInt();
    }

    @Override
    public int addCounter() throws RemoteException {
        return call(8, begin()).readInt();
    }

    @Override
    public int removeCounter(int i) throws RemoteException {
        Parcel data = begin();
        data.writeInt(i);
        return call(9, data).readInt();
    }

    @Override
    public void setCounterRunning(int i, boolean flag) throws RemoteException {
        Parcel data = begin();
        data.writeInt(i);
        // The index goes in first, then the flag, in the order the stub reads them.
        data.writeInt(flag ? 1 : 0);
        call(10, data);
    }

    @Override
    public boolean isCounterRunning(int i) throws RemoteException {
        Parcel data = begin();
        data.writeInt(i);
        return call(11, data).readInt() != 0;
    }

    @Override
    public long getMinimumInterval() throws RemoteException {
        return call(12, begin()).readLong();
    }

    @Override
    public void setMinimumInterval(long interval) throws RemoteException {
        Parcel data = begin();
        data.writeLong(interval);
        call(13, data);
    }

    @Override
    public float getThreshold() throws RemoteException {
        return call(14, begin()).readFloat();
    }

    @Override
    public void setThreshold(float f) throws RemoteException {
        Parcel data = begin();
        data.writeFloat(f);
        call(15, data);
    }

    @Override
    public float[] getCalibration() throws RemoteException {
        // createFloatArray reads the length and values that writeFloatArray wrote on the other
        // side.
        return call(16, begin()).createFloatArray();
    }

    @Override
    public void setCalibration(float[] values) throws RemoteException {
        Parcel data = begin();
        data.writeFloatArray(values);
        call(17, data);
    }

    @Override
    public void saveCounters() throws RemoteException {
        call(18, begin());
    }

    @Override
    public void saveSettings() throws RemoteException {
        call(19, begin());
    }

    @Override
    public boolean isServiceEnabled() throws RemoteException {
        return call(20, begin()).readInt() != 0;
    }

    @Override
    public void setServiceEnabled(boolean flag) throws RemoteException {
        Parcel data = begin();
        data.writeInt(flag ? 1 : 0);
        call(21, data);
    }

    @Override
    public boolean isNotifyEnabled() throws RemoteException {
        return call(22, begin()).readInt() != 0;
    }

    @Override
    public void setNotifyEnabled(boolean flag) throws RemoteException {
        Parcel data = begin();
        data.writeInt(flag ? 1 : 0);
        call(23, data);
    }

    @Override
    public String getSiteId() throws RemoteException {
        // Parcel.readString returns null when the other side wrote null.
        return call(24, begin()).readString();
    }

    @Override
    public void setSiteId(String s) throws RemoteException {
        Parcel data = begin();
        data.writeString(s);
        call(25, data);
    }
}
