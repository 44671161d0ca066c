/*
 * Binder interface for the collection service's two calls, reading a stored file and storing a
 * user-made style. A client gets an ICollectionManagerService from the bound IBinder through
 * Stub.asInterface: in the service's own process that is the Stub itself, elsewhere a Proxy. The
 * Proxy writes the interface token and the arguments into a Parcel and transacts with a call code;
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the service's
 * implementation and writes the reply that the Proxy reads back. The write order, the read order
 * and the call codes must stay the same on both sides.
 */
package com.velnenor.styleportrait.collectionmanager.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of CollectionManagerService.
 */
public interface ICollectionManagerService extends IInterface {

    /**
     * Stub of ICollectionManagerService
     */
    public abstract static class Stub extends Binder implements ICollectionManagerService {
        /**
         * Written as the interface token of every Proxy call and checked by enforceInterface,
         * which throws SecurityException when the two sides' strings differ.
         */
        private static final String DESCRIPTOR =
                "com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService";
        /**
         * Shared by Proxy.transact and onTransact; the first code equals
         * Binder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_getRes = 0x1;
        static final int TRANSACTION_insertOrEditStyle = 0x2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICollectionManagerService interface, generating a proxy
         * if needed.
         */
        public static ICollectionManagerService asInterface(IBinder obj) {
            final ICollectionManagerService service;
            if (obj == null) {
                service = null;
            } else {
                // Non-null only in the service's own process, where calls go straight to the Stub
                // with no parceling; across processes the binder is wrapped in a Proxy.
                final IInterface iIntf = obj.queryLocalInterface(DESCRIPTOR);
                if (iIntf != null && iIntf instanceof ICollectionManagerService) {
                    service = (ICollectionManagerService) iIntf;
                } else {
                    service = new Proxy(obj);
                }
            }
            return service;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the platform's request for the interface name with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getRes: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null path is read as null; a null result is written as a null array, which
                    // the Proxy's createByteArray gives back as null.
                    byte[] _result = this.getRes(data.readString());
                    // Written before the result so the Proxy's readException finds the exception
                    // header first.
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_insertOrEditStyle: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same order as Proxy.insertOrEditStyle writes them: the int, then title,
                    // style and preview path.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    this.insertOrEditStyle(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes, such as the platform's own, are left to Binder.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICollectionManagerService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder, not the Proxy, so asBinder on either side gives the object
                // that reaches the service.
                return mRemote;
            }

            @Override
            public byte[] getRes(String path) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_getRes, _data, _reply, 0);
                    // Rethrows an exception the service side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void insertOrEditStyle(int styleId, String title, String style,
                    String previewPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(styleId);
                    _data.writeString(title);
                    _data.writeString(style);
                    _data.writeString(previewPath);
                    // Flags 0 make the call wait for the reply, so it returns only after the
                    // service has handled the style.
                    mRemote.transact(Stub.TRANSACTION_insertOrEditStyle, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * The bytes of a file stored under the collection's files folder.
     * @param path the path relative to that folder, e.g. "&lt;pkg&gt;/frame.png"
     * @return the bytes, or null if the file cannot be read
     */
    byte[] getRes(String path) throws RemoteException;

    /**
     * Stores a user-made style.
     * @param styleId -1 for a new style, else the _id of the style row to edit
     * @param title the style's title
     * @param style the style in JSON
     * @param previewPath absolute path of the preview picture, copied into the collection
     */
    void insertOrEditStyle(int styleId, String title, String style, String previewPath)
            throws RemoteException;
}
