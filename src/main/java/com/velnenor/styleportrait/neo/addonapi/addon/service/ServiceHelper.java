/*
 * Binds synchronously to a service in the caller's own package and returns its binder interface.
 * bindService starts the bind, then blocks on mLock until onServiceConnected converts the binder
 * through the stub's static asInterface and wakes it, or until the timeout passes. unbindService
 * releases the connection and clears the cached interface. bindService waits on the lock that the
 * callback notifies, so calling it on the thread that delivers connection callbacks (normally the
 * main thread) makes it wait out the timeout and return null.
 */
package com.velnenor.styleportrait.neo.addonapi.addon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceHelper<T extends IInterface, B extends Binder> {

    private static final int TIMEOUT = 50000; // 50000ms

    /**
     * Cached interface; while it is non-null, bindService returns it at once without binding
     * again.
     */
    private T mService = null;

    private boolean mBound = false;

    private final Object mLock = new Object();

    /**
     * Stub class whose static asInterface(IBinder) turns the raw binder into T.
     */
    private Class<B> mStubClass = null;
    
    private final String mAction;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Assigned before notifying, so the woken waiter sees it; if reflection fails it is
            // null, and bindService returns null.
            mService = invokeStatic(service);
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        // The stub type is known only as a Class at runtime, so asInterface is looked up by
        // reflection; any reflection error is printed and yields null.
        private T invokeStatic(final IBinder service) {
            try {
                final Method method = mStubClass.getMethod("asInterface", IBinder.class);
                
                return (T) method.invoke(null, service);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            return null;
        }

    };
    
    private ServiceHelper(final Class<B> stubClass, final String action) {
        mStubClass  = stubClass;
        mAction = action;
    }
    
    public static <T extends IInterface, B extends Binder> ServiceHelper<T, B> create(final Class<B> stubClass, final String action) {
        return new ServiceHelper<T, B>(stubClass, action);
    }
    
    public T bindService(final Context context) {

        if (context == null) {
            return null;
        }

        if (mService == null) {

            final Intent intent = new Intent(mAction);

            // Limits the intent to the caller's package, so only a service declared in this app
            // can match the action.
            intent.setPackage(context.getPackageName());

            boolean bindSucc = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            if (!bindSucc) {
                return null;
            }
            mBound = true;

            // Checking again under the lock means that if the callback already ran, the thread
            // does not wait the full timeout.
            synchronized (mLock) {
                if (mService == null) {
                    try {
                        mLock.wait(TIMEOUT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag; mService may still be null at this point.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } 

        return mService;
    }

    public boolean unbindService(final Context context) {

        if (context == null || !mBound) {
            return false;
        }

        context.unbindService(mConnection);
        
        mService = null;
        mBound = false;

        return true;
    }

}
