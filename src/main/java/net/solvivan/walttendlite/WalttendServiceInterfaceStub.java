/*
 * Dispatches remote calls on the service side and turns a binder into the interface on the client
 * side. The constructor registers this object under the interface descriptor, so asInterface
 * returns it directly when client and service share a process and otherwise wraps the binder in
 * WalttendServiceProxy. onTransact maps each numeric transaction code to one interface method: it
 * checks the descriptor, reads arguments, calls the abstract method that a subclass such as
 * WalttendServiceBinder implements, and writes the result. Callers must send exactly these codes
 * and argument orders.
 */
package net.solvivan.walttendlite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WalttendServiceInterfaceStub extends Binder
    implements WalttendServiceInterface
{

    public WalttendServiceInterfaceStub()
    {
        // Registering the descriptor is what makes queryLocalInterface on this binder return this
        // object within the same process.
        attachInterface(this, "net.solvivan.walttendlite.WalttendServiceInterface");
    }

    public static WalttendServiceInterface asInterface(IBinder obj)
    {
        // A null binder yields null, not a proxy, so callers must check the result for null.
        if(obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface("net.solvivan.walttendlite.WalttendServiceInterface");
        // A local match is returned as is, so calls run directly with no marshalling; any other
        // binder gets a new proxy on each call.
        if(iin != null && (iin instanceof WalttendServiceInterface))
            return (WalttendServiceInterface)iin;
        else
            return new WalttendServiceProxy(obj);
    }

    public IBinder asBinder()
    {
        // The stub is itself the binder, so no separate object is needed.
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        // Codes 1 to 25 each map to one method; the numbering does not follow the interface's
        // declaration order, so callers must use these exact codes.
        switch(code)
        {
        case 1:
            // Every method code first checks that the caller wrote the same descriptor, which
            // rejects transactions meant for another interface.
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            boolean _result12 = usesWakeLock();
            // writeNoException comes before any result, so the reader can check the exception
            // header before reading values.
            reply.writeNoException();
            // Booleans are sent as ints, 1 for true and 0 for false.
            reply.writeInt(_result12 ? 1 : 0);
            return true;

        case 2:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _result11 = getCounterToday();
            reply.writeNoException();
            reply.writeInt(_result11);
            return true;

        case 3:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _result10 = getCounterYesterday();
            reply.writeNoException();
            reply.writeInt(_result10);
            return true;

        case 4:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _result9 = getCounterCount();
            reply.writeNoException();
            reply.writeInt(_result9);
            return true;

        case 5:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            // Arguments are read in the order the caller wrote them; here the index is the only
            // one.
            int _arg34 = data.readInt();
            int _result8 = getCounter(_arg34);
            reply.writeNoException();
            reply.writeInt(_result8);
            return true;

        case 6:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _arg33 = data.readInt();
            long _result7 = getStartDate(_arg33);
            reply.writeNoException();
            reply.writeLong(_result7);
            return true;

        case 7:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _arg32 = data.readInt();
            int _result6 = resetCounter(_arg32);
            reply.writeNoException();
            reply.writeInt(_result6);
            return true;

        case 8:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _result5 = addCounter();
            reply.writeNoException();
            reply.writeInt(_result5);
            return true;

        case 9:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _arg31 = data.readInt();
            int _result4 = removeCounter(_arg31);
            reply.writeNoException();
            reply.writeInt(_result4);
            return true;

        case 10:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _arg30 = data.readInt();
            // For setCounterRunning the index is read before the flag, and any nonzero int counts
            // as true, so 2 reads as running.
            boolean _arg1 = data.readInt() != 0;
            setCounterRunning(_arg30, _arg1);
            reply.writeNoException();
            return true;

        case 11:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            int _arg29 = data.readInt();
            boolean _result3 = isCounterRunning(_arg29);
            reply.writeNoException();
            reply.writeInt(_result3 ? 1 : 0);
            return true;

        case 12:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            long _result2 = getMinimumInterval();
            reply.writeNoException();
            reply.writeLong(_result2);
            return true;

        case 13:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            long _arg28 = data.readLong();
            setMinimumInterval(_arg28);
            reply.writeNoException();
            return true;

        case 14:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            float _result1 = getThreshold();
            reply.writeNoException();
            reply.writeFloat(_result1);
            return true;

        case 15:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            float _arg27 = data.readFloat();
            setThreshold(_arg27);
            reply.writeNoException();
            return true;

        case 16:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            // The array is written whole with its length, and code 17 rebuilds such an array with
            // createFloatArray.
            float[] _result = getCalibration();
            reply.writeNoException();
            reply.writeFloatArray(_result);
            return true;

        case 17:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            // createFloatArray allocates a new array from the parcel, so the implementation gets
            // its own copy.
            float[] _arg26 = data.createFloatArray();
            setCalibration(_arg26);
            reply.writeNoException();
            return true;

        case 18:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            // Methods with no result still write the no-exception header, so the caller can read a
            // complete reply.
            saveCounters();
            reply.writeNoException();
            return true;

        case 19:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            saveSettings();
            reply.writeNoException();
            return true;

        case 20:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            boolean _result13 = isServiceEnabled();
            reply.writeNoException();
            reply.writeInt(_result13 ? 1 : 0);
            return true;

        case 21:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            boolean _arg25 = data.readInt() != 0;
            setServiceEnabled(_arg25);
            reply.writeNoException();
            return true;

        case 22:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            boolean _result14 = isNotifyEnabled();
            reply.writeNoException();
            reply.writeInt(_result14 ? 1 : 0);
            return true;

        case 23:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            boolean _arg24 = data.readInt() != 0;
            setNotifyEnabled(_arg24);
            reply.writeNoException();
            return true;

        case 24:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            String _result15 = getSiteId();
            reply.writeNoException();
            reply.writeString(_result15);
            return true;

        case 25:
            data.enforceInterface("net.solvivan.walttendlite.WalttendServiceInterface");
            // setSiteId receives whatever string was written, including null, with no check here.
            String _arg23 = data.readString();
            setSiteId(_arg23);
            reply.writeNoException();
            return true;

        case 1598968902: 
            // This code answers with the descriptor alone, with no enforceInterface check and no
            // no-exception header.
            reply.writeString("net.solvivan.walttendlite.WalttendServiceInterface");
            return true;
        }
        // Any other code falls back to Binder's default handling, which returns false for codes it
        // does not handle.
        return super.onTransact(code, data, reply, flags);
    }
}
