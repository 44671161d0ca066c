/*
 * Binder IPC for a location and weather service, written the way AIDL generates it. Stub runs in
 * the service process and turns each incoming transaction into a call on one of the abstract
 * methods. Proxy runs in the client and turns each method call into a transaction on a remote
 * IBinder. Both sides share DESCRIPTOR and the transaction codes, and each Proxy method must write
 * and read Parcel fields in exactly the order the matching onTransact branch reads and writes
 * them: interface token, then arguments, then a reply exception header, then the result.
 * asInterface chooses between the local Stub and a Proxy.
 */
package com.velnenor.uniformnatureinfo.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnenor.uniformnatureinfo.location.UniformLocation;
import com.velnenor.uniformnatureinfo.weather.UniformCurrentCondition;
import com.velnenor.uniformnatureinfo.weather.UniformForecast;
import com.velnenor.uniformnatureinfo.weather.UniformWeather;

/**
 * Interface of UniformNatureService.
 *
 */
public interface IUniformNatureService extends IInterface {

    /**
     * Stub of IUniformNatureService
     */
    public abstract static class Stub extends Binder implements IUniformNatureService {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * each onTransact branch, so the client and the service must agree on it exactly; it is
         * also the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.velnenor.uniformnatureinfo.service.IUniformNatureService";
        /**
         * Transaction codes shared by Stub and Proxy, one per method. They start at 1, which is
         * IBinder.FIRST_CALL_TRANSACTION, so they stay clear of Binder's reserved codes.
         * Renumbering one breaks any client built against the old values.
         */
        static final int TRANSACTION_buildLocationAndWeather = 0x1;
        static final int TRANSACTION_getCurrentLocation = 0x2;
        static final int TRANSACTION_getCurrentWeather = 0x3;
        static final int TRANSACTION_isUsingAndroidLocation = 0x4;
        static final int TRANSACTION_getWeatherForecast = 0x5;
        static final int TRANSACTION_getCurrentCondition = 0x6;
        static final int TRANSACTION_getForecast = 0x7;
        static final int TRANSACTION_getProperty = 0x8;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it to
            // callers in the same process, which is what lets asInterface skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IUniformNatureService
         * interface, generating a proxy if needed.
         */
        public static IUniformNatureService asInterface(IBinder obj) {
            final IUniformNatureService service;
            // A null binder maps to a null service rather than to a Proxy wrapped around nothing.
            if (obj == null) {
                service = null;
            } else {
                // A binder from this process answers with the Stub itself, so calls become direct
                // Java calls with no parceling. A binder from another process answers null and
                // gets wrapped in a Proxy. The instanceof check also sends a local object of
                // another type down the Proxy path.
                final IInterface iIntf = obj.queryLocalInterface(DESCRIPTOR);
                if (iIntf != null && iIntf instanceof IUniformNatureService) {
                    service = (IUniformNatureService) iIntf;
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
            // Every branch first checks the interface token, then calls the implementation, then
            // writes the no-exception header before the result, because the Proxy calls
            // readException before it reads anything else. Codes not listed here fall through to
            // Binder.onTransact.
            switch (code) {
                // Lets a client ask for the interface name; this branch skips enforceInterface
                // because no token is expected.
                case INTERFACE_TRANSACTION : {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_buildLocationAndWeather: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.buildLocationAndWeather();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCurrentLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    UniformLocation _result = this.getCurrentLocation();
                    reply.writeNoException();
                    // A leading int marks presence: 1 followed by the object, or 0 alone for null.
                    // The Proxy reads this int to decide whether to unparcel. Flag 1 is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a return
                    // value.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCurrentWeather: {
                    data.enforceInterface(DESCRIPTOR);
                    UniformWeather _result = this.getCurrentWeather();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isUsingAndroidLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isUsingAndroidLocation();
                    reply.writeNoException();
                    // A boolean crosses as an int, 1 for true and 0 for false; the Proxy treats
                    // any non-zero value as true.
                    reply.writeInt(_result ? 1: 0);
                    return true;
                }
                case TRANSACTION_getWeatherForecast: {
                    data.enforceInterface(DESCRIPTOR);
                    UniformLocation _arg0;
                    // Reads the presence marker the Proxy wrote. A 0 yields a null location that
                    // is passed straight to the implementation, so getWeatherForecast can receive
                    // null.
                    if (0 != data.readInt()) {
                        _arg0 = UniformLocation.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    UniformWeather[] _result = this.getWeatherForecast(_arg0);
                    reply.writeNoException();
                    // writeTypedArray writes a length, which is -1 for a null array, and then each
                    // element with its own presence marker. This matches createTypedArray in the
                    // Proxy, so both a null array and null entries arrive as null.
                    reply.writeTypedArray(_result, 1);
                    return true;
                }
                case TRANSACTION_getCurrentCondition: {
                    data.enforceInterface(DESCRIPTOR);
                    UniformCurrentCondition _result = this.getCurrentCondition();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getForecast: {
                    data.enforceInterface(DESCRIPTOR);
                    UniformLocation _arg0;
                    // Same presence handling as the weather forecast branch, so getForecast can
                    // also receive a null location.
                    if (0 != data.readInt()) {
                        _arg0 = UniformLocation.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    UniformForecast[] _result = this.getForecast(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, 1);
                    return true;
                }
                case TRANSACTION_getProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // A null key is carried as a null string, so getProperty can receive null.
                    _arg0 = data.readString();
                    String _result = this.getProperty(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Binder.onTransact handles its own reserved codes and returns false for any other
            // code.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation. Each method takes a request and a reply Parcel from the
         * pool, writes the token and any argument, makes a blocking transact, rethrows any
         * exception the service reported, and reads the result in the order onTransact wrote it.
         */
        private static class Proxy implements IUniformNatureService {
            /**
             * Binder for the service process. asBinder returns it, so the Proxy can be handed on
             * through other IPC calls as the same remote object.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * @return the interface descriptor
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String buildLocationAndWeather() throws RemoteException {
                // Parcels come from a shared pool through obtain and return to it through recycle
                // in the finally block. They go back even when transact or readException throws;
                // neither may be touched after recycle.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call: it blocks until the service's onTransact
                    // has filled the reply.
                    mRemote.transact(Stub.TRANSACTION_buildLocationAndWeather, _data, _reply, 0);
                    // Rethrows an exception that the service recorded in the reply header. It has
                    // to come before reading the result because the header comes first in the
                    // reply.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UniformLocation getCurrentLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UniformLocation _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentLocation, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned null, so no object follows in the reply.
                    if (0 != _reply.readInt()) {
                        _result = UniformLocation.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UniformWeather getCurrentWeather() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UniformWeather _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentWeather, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = UniformWeather.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isUsingAndroidLocation() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isUsingAndroidLocation, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is read as true, which matches the 1 or 0 that onTransact
                    // writes.
                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UniformWeather[] getWeatherForecast(
                    UniformLocation location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UniformWeather[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence marker that onTransact reads before it unparcels the
                    // argument. Flag 0 is used because this is an argument, not a return value.
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getWeatherForecast, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArray returns null when the length read is -1, so a null array
                    // from the service comes back as null here.
                    _result = _reply.createTypedArray(UniformWeather.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UniformCurrentCondition getCurrentCondition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UniformCurrentCondition _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentCondition, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = UniformCurrentCondition.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UniformForecast[] getForecast(
                    UniformLocation location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UniformForecast[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getForecast, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(UniformForecast.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getProperty(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the service then reads it back as null.
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getProperty, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Produces a location and weather information string.
     * @return JSON string of location and weather information.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public String buildLocationAndWeather() throws RemoteException;

    /**
     * Returns the current location.
     * @return Current location information.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public UniformLocation getCurrentLocation() throws RemoteException;

    /**
     * Returns the weather in the current location.
     * @return Current weather.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public UniformWeather getCurrentWeather() throws RemoteException;

    /**
     * Judges whether to use Android location service.
     * @return true if Android location service is used.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public boolean isUsingAndroidLocation() throws RemoteException;

    /**
     * Returns the forecast weather of specified location.
     * @return Weather forecast for the specified location.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public UniformWeather[] getWeatherForecast(
            UniformLocation location) throws RemoteException;

    /**
     * Returns the current condition.
     * @return The current condition.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public UniformCurrentCondition getCurrentCondition() throws RemoteException;

    /**
     * Returns the forecast conditions of specified location.
     * @return Forecast condition for the specified location.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public UniformForecast[] getForecast(
            UniformLocation location) throws RemoteException;

    /**
     * Returns the property value of the keyword.
     * @return Property value of the keyword.
     * @exception RemoteException a remote-invocation
     * error could have occurred.
     */
    public String getProperty(String key) throws RemoteException;
}
