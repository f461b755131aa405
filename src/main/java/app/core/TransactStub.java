/*
 * Binder base class that is its own IInterface. It routes incoming transactions by the mode fixed
 * at construction: mode 1 goes to handlePrimary, 2 to handleSecondary, and 3 to handleTertiary,
 * which returns false unless overridden. Any other mode leaves every call to Binder. Subclasses
 * supply the handlers, and each handler's return value becomes the transaction result.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TransactStub extends Binder implements IInterface {
    public final int transactMode;

    public TransactStub(String name,int mode){
        super();
        transactMode =mode;

        // Every branch attaches the same descriptor, so the mode only changes routing in
        // onTransact.
        switch(mode){

                case 2:
                attachInterface(this,name);
                break;
                case 3:
                attachInterface(this,name);
                break;
                default:
                attachInterface(this,name);
                break;
} }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so callers in the same process receive this object itself.
        return this;
    }

    public abstract boolean handlePrimary(int code,Parcel data,Parcel reply);

    public abstract boolean handleSecondary(int code, Parcel data, Parcel reply);

    public boolean handleTertiary(int code, Parcel data, Parcel reply) {
        return false;
    }


    // Codes above the last user transaction go to Binder first; others must carry the interface token.
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(transactMode){

            case 3:
                // Codes above the last user transaction are system ones and go
                // to Binder first, reaching the handler only if Binder did not take them.
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // enforceInterface reads the token at the head of the parcel and throws
                    // SecurityException if it differs from the descriptor attached in the
                    // constructor.
                    data.enforceInterface(this.getInterfaceDescriptor());
                }

                return this.handleTertiary(code, data, reply);


                case 2:
                if(code>IBinder.LAST_CALL_TRANSACTION){
                    if(super.onTransact(code,data,reply,flags)){
                        return true;
                    }
                }
                else {
                  data.enforceInterface(this.getInterfaceDescriptor());
                }

                // A false result reports the code as unhandled to the caller.
                return this.handleSecondary(code,data,reply);

                case 1:
                if(code>IBinder.LAST_CALL_TRANSACTION){
                    if(super.onTransact(code,data,reply,flags)){
                        return true;
                    }
                }
                else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }

                return this.handlePrimary(code,data,reply);

                default:
                // Modes outside 1 to 3 skip both the token check and every handler.
                return super.onTransact(code,data,reply,flags);
}    }
}
