/*
 * Wraps a HandlerThread and a Handler on its looper that can be started, stopped and started
 * again.
 */
package com.zalvidor.psx.capture.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerProxy {
    private HandlerThread mThread;
    private Handler mHandler;

    /**
     * Constructor
     *
     * @param name name of HandlerThread
     */
    public HandlerProxy(String name) {
        mThread = new HandlerThread(name);
        mHandler = null;
    }

    public void start() {
        if(!mThread.isAlive())
            mThread.start();

        mHandler = new Handler(mThread.getLooper());
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void quitSafely() {
        mThread.quitSafely();
        // A thread cannot be started twice, so a fresh one with the same name is prepared for the
        // next start(); getHandler returns null until then.
        mThread = new HandlerThread(mThread.getName());
        mHandler = null;
    }
}
