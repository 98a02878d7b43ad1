package com.zalvidor.psx.capture.activity.capture.controller;

import android.media.Image;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class works to accumulate all the asynchronous callbacks
 * from the camera APIs so catching all the inconsistently arriving
 * inputs + capture data, so we can match them up.
 *
 * The thought is that you can either add asynchronously to
 * any one input type, this object packages them up, and
 * calls {@link OnCallbacksCompleteListener#onCallbacksComplete(Session)}
 * once all data is collected.
 */
class CallbackTracker
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CallbackTracker.class);

    interface OnCallbacksCompleteListener
    {
        /**
         * This callback gets called when all the asynchronous
         * data from the camera API have been collected, using
         * the capture timestamp as the key.
         *
         * @param session the completed session
         */
        void onCallbacksComplete(final Session session);
    }

    /**
     * Pairs the sequence id and the image that share one capture timestamp. mId of -1 means the
     * start callback has not arrived yet.
     */
    static class Session implements Closeable
    {
        final long mTimestamp;
        private int mId;
        @Nullable
        private Image mImage;

        private Session(long timestamp)
        {
            this.mTimestamp = timestamp;
            this.mId = -1;
        }

        public int getId()
        {
            return this.mId;
        }

        @Nullable
        public Image getImage()
        {
            return mImage;
        }

        private Session setId(int id)
        {
            this.mId = id;
            return this;
        }

        private Session setImage(Image image)
        {
            this.mImage = image;
            return this;
        }

        private boolean callbacksComplete()
        {
            return mId != -1 && mImage != null;
        }

        /**
         * The image is nulled after closing, so a second close does nothing.
         */
        @Override
        public void close()
        {
            if (mImage != null)
            {
                mImage.close();
                mImage = null;
            }
        }

        @Override
        public String toString()
        {
            return String.format(Locale.US, "StringSession{timestamp=%s, seqId=%d}", mTimestamp, mId);
        }
    }

    /**
     * Capture traces keyed by their timestamp, which is part
     * of the capture as well as all callbacks
     */
    private final LongSparseArray<Session> mTraces = new LongSparseArray<>();
    private OnCallbacksCompleteListener mListener;

    /**
     * Set the listener for when the
     * session is complete.
     *
     * @param listener notified when a session is complete
     */
    CallbackTracker(OnCallbacksCompleteListener listener)
    {
        this.mListener = listener;
    }


    /**
     * This is provided as a callback for when capture as started,
     * which is provided a sequence ID.
     *
     * @param seqId
     * @see android.hardware.camera2.CameraCaptureSession.CaptureCallback
     */
    void onCaptureStarted(long timestamp, int seqId)
    {
        // Callbacks may arrive in either order; whichever one arrives second completes the
        // session.
        notifyIfComplete(getTrace(timestamp).setId(seqId));
    }

    /**
     * {@link android.media.ImageReader.OnImageAvailableListener}
     *
     * @param image the captured image
     */
    void onImageAvailable(long timestamp, Image image)
    {
        notifyIfComplete(getTrace(timestamp).setImage(image));
    }

    /**
     * Closes the images of sessions that never completed, then drops all entries.
     */
    void flush()
    {
        synchronized (mTraces)
        {
            if (mTraces.size() > 0)
            {
                LOGGER.warn("callback tracker was still tracking {} captures", mTraces.size());
                for (int i = 0; i < mTraces.size(); i++)
                {
                    mTraces.valueAt(i).close();
                }
            }

            mTraces.clear();
        }
    }

    /**
     * Creates the session on the first callback for a timestamp. The lock covers lookup and
     * insert, because both callbacks may arrive on different threads.
     */
    private Session getTrace(long timestamp)
    {
        synchronized (mTraces)
        {
            Session trace = mTraces.get(timestamp);
            if (trace == null)
            {
                trace = new Session(timestamp);
                mTraces.put(timestamp, trace);
            }
            return trace;
        }
    }

    /**
     * The session is removed before the listener is called. After that the session is no longer
     * tracked, and the listener is responsible for closing it.
     */
    private void notifyIfComplete(Session trace)
    {
        synchronized (mTraces)
        {
            if (!trace.callbacksComplete() || mTraces.get(trace.mTimestamp) != trace)
            {
                return;
            }

            // Remove the nested trace which will be consumed by the listener.
            mTraces.remove(trace.mTimestamp);
        }

        if (mListener != null)
        {
            mListener.onCallbacksComplete(trace);
        }
    }
}
