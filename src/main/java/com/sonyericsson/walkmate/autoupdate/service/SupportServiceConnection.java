/*
 * Holds the binder of a bound service and forwards the connect event to a single listener;
 * AppUpdateService registers itself in onCreate and reads the binder inside onConnected.
 */
package com.sonyericsson.walkmate.autoupdate.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sonyericsson.walkmate.autoupdate.listener.OnServiceConnected;

/**
 * Class that informs the passed listener that a Service was connected.
 *
 */
public class SupportServiceConnection implements ServiceConnection {

    private OnServiceConnected mListener;

    private IBinder mBinder;

    /**
     * Listen to when the service connects.
     *
     * @param listener
     *            what listener to use.
     */
    public void listen(OnServiceConnected listener) {
        mListener = listener;
    }

    /**
     * Gets the binder interface.
     *
     * @return the binder interface.
     */
    public IBinder getBinder() {
        return mBinder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBinder = service;
        // listen must have been called before binding, because the listener is invoked without a
        // null check; the binder is stored first so getBinder already returns it inside
        // onConnected.
        mListener.onConnected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect getBinder returns null until the next connection.
        mBinder = null;
    }
}
