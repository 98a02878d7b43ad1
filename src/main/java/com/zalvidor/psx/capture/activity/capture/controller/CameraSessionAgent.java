/*
 * Tracks one camera capture session and turns its state callbacks into one-shot ready and closed
 * notifications. createSessionAsync asks the device to build a session from a private background
 * thread, and the callbacks arrive on the main looper; onConfigured stores the session, which
 * getSession and isAvailable then expose. A listener set through setOnReadyCallback fires on the
 * next onReady and is then dropped. A listener passed to closeSession fires once, either from
 * onClosed or right away if aborting or closing throws.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An agent that acts as a substitute for the state callbacks for the session.
 */
public class CameraSessionAgent extends CameraCaptureSession.StateCallback
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraSessionAgent.class);

    /**
     * Backed by a HandlerThread that the constructor starts; it only serves to call
     * createCaptureSession away from the caller's thread.
     */
    private Handler mBGHandler;
    /**
     * Given to createCaptureSession as the callback handler, so every StateCallback method below
     * runs on the main thread.
     */
    private Handler mMainHandler;
    /**
     * Null until onConfigured, and set back to null on configuration failure, in onClosed and in
     * closeSession.
     */
    private CameraCaptureSession mSession;
    private OnSessionReady mReadyCallback;
    private OnSessionClosed mClosedCallback;

    CameraSessionAgent()
    {
        mSession = null;
        HandlerThread sessionHandlerThread = new HandlerThread("sessionAgentBG");
        sessionHandlerThread.start();
        mBGHandler = new Handler(sessionHandlerThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onConfigured(final CameraCaptureSession session)
    {
        LOGGER.debug("session {} configured", hashCode());
        mSession = session;
    }

    @Override
    public void onConfigureFailed(final CameraCaptureSession session)
    {
        LOGGER.warn("session {} config failed", hashCode());
        mSession = null;
    }

    @Override
    public void onReady(final CameraCaptureSession session)
    {
        LOGGER.debug("session {} ready", hashCode());
        if (mReadyCallback != null)
        {
            mReadyCallback.sessionReady();
            // Cleared after firing so that later onReady calls do nothing until a new listener is
            // set; these calls come whenever the session runs out of queued requests.
            mReadyCallback = null;
        }
    }

    @Override
    public void onClosed(final CameraCaptureSession session)
    {
        LOGGER.debug("session {} closed", hashCode());
        mSession = null;
        notifySessionClosed();
    }

    CameraCaptureSession getSession()
    {
        return mSession;
    }

    public boolean isAvailable()
    {
        return mSession != null;
    }

    void createSessionAsync(final List<Surface> surfaces, final CameraDevice cameraDevice)
    {
        mBGHandler.post(() ->
                {
                    try
                    {
                        cameraDevice.createCaptureSession(surfaces, this, mMainHandler);
                    }
                    catch (CameraAccessException | IllegalArgumentException | UnsupportedOperationException e)
                    {
                        LOGGER.error("create session error", e);
                    }
                }
        );
    }

    void closeSession(OnSessionClosed callback)
    {
        // With no current session nothing happens, and the given callback is never invoked.
        if (mSession != null)
        {
            mClosedCallback = callback;
            try
            {
                // The listener was stored first so that onClosed can deliver it; pending captures
                // are aborted before the close.
                mSession.abortCaptures();
                mSession.close();
            }
            catch (CameraAccessException | IllegalStateException e)
            {
                LOGGER.debug("session {} may already be closed", hashCode(), e);
                // If closing throws, onClosed may never arrive, so the listener is called here;
                // notifySessionClosed clears it, so a later onClosed cannot call it a second time.
                notifySessionClosed();
            }
            // Cleared at once, so isAvailable is already false before the asynchronous onClosed
            // arrives.
            mSession = null;
        }
    }

    void setOnReadyCallback(OnSessionReady callback)
    {
        mReadyCallback = callback;
    }

    private void notifySessionClosed()
    {
        if (mClosedCallback != null)
        {
            mClosedCallback.sessionClosed();
            mClosedCallback = null;
        }
    }

    interface OnSessionReady
    {
        void sessionReady();
    }

    interface OnSessionClosed
    {
        void sessionClosed();
    }
}
