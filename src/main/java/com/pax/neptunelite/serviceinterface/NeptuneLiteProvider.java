/*
 * Binder interface with two remote calls, each returning a boolean. Callers get an implementation
 * from Stub.asInterface: the Stub itself when it lives in the same process, otherwise Proxy2,
 * which marshals the arguments into a Parcel and transacts with codes 1 and 2. Stub.onTransact, on
 * the service side, decodes those codes, reads the arguments in the order Proxy2 wrote them and
 * writes the result as an int. Both sides use the same descriptor string, which the interface
 * token and the local-interface lookup depend on.
 */
package com.pax.neptunelite.serviceinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface NeptuneLiteProvider extends IInterface {

    boolean validateCopiedFiles(String path);

    boolean checkLevel(int version, int apiVer);

    /**
     * Service-side base; an implementation supplies checkLevel and validateCopiedFiles, and this
     * class handles the Binder plumbing.
     */
    public abstract class Stub extends Binder implements NeptuneLiteProvider {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "com.pax.neptunelite.serviceinterface.NeptuneLiteProvider");
        }

        public static NeptuneLiteProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.pax.neptunelite.serviceinterface.NeptuneLiteProvider");
                // A local object is used directly; a remote binder is wrapped in Proxy2 so calls
                // go through transact.
                return (NeptuneLiteProvider)(localInterface != null && localInterface instanceof NeptuneLiteProvider ? (NeptuneLiteProvider)localInterface : new Proxy2(binder));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                boolean result;
                switch(code) {
                    case 1:
                        // Fails unless the caller wrote the same interface token; the two ints are
                        // read in the order Proxy2 writes them: version, then apiVer.
                        data.enforceInterface("com.pax.neptunelite.serviceinterface.NeptuneLiteProvider");
                        result = this.checkLevel(data.readInt(), data.readInt());
                        reply.writeNoException();
                        // The boolean travels as 1 or 0; Proxy2 treats any nonzero value as true.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 2:
                        data.enforceInterface("com.pax.neptunelite.serviceinterface.NeptuneLiteProvider");
                        result = this.validateCopiedFiles(data.readString());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 1598968902:
                        // Answers with the descriptor string only, without reading any arguments.
                        reply.writeString("com.pax.neptunelite.serviceinterface.NeptuneLiteProvider");
                        return true;
                    default:
                        // Codes other than those handled here go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } catch (Throwable ex) {
                // Exceptions from the implementation leave onTransact unchecked.
                throw sneakyThrow(ex);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Rethrows any throwable, checked or not, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static class Proxy2 implements NeptuneLiteProvider {
            /**
             * Remote binder that every call transacts with and that asBinder returns.
             */
            private IBinder binder;

            Proxy2(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public boolean checkLevel(int version, int apiVer) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    boolean result;
                    try {
                        data.writeInterfaceToken("com.pax.neptunelite.serviceinterface.NeptuneLiteProvider");
                        data.writeInt(version);
                        data.writeInt(apiVer);
                        // Flags 0 makes a blocking call that returns once the reply parcel is
                        // filled.
                        this.binder.transact(1, data, reply, 0);
                        // Rethrows an exception the service wrote into the reply; it must be read
                        // before the result int.
                        reply.readException();
                        result = reply.readInt() != 0;
                    } finally {
                        // Both parcels are recycled even when transact or readException throws.
                        reply.recycle();
                        data.recycle();
                    }

                    return result;
                } catch (Throwable ex) {
                    throw sneakyThrow(ex);
                }
            }

            @Override
            public boolean validateCopiedFiles(String path) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    boolean result;
                    try {
                        data.writeInterfaceToken("com.pax.neptunelite.serviceinterface.NeptuneLiteProvider");
                        // Read back by the service as a single string under code 2.
                        data.writeString(path);
                        this.binder.transact(2, data, reply, 0);
                        reply.readException();
                        result = reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return result;
                } catch (Throwable ex) {
                    throw sneakyThrow(ex);
                }
            }
        }
    }
}
