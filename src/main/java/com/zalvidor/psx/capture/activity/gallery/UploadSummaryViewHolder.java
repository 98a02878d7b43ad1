package com.zalvidor.psx.capture.activity.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.summary.UploadsSummary;
import com.zalvidor.psx.capture.upload.UploadApproval;

import java.util.Date;

/**
 * Wraps the upload progress layout, providing type safe methods to update the data within that layout.
 */

public class UploadSummaryViewHolder {

    /**
     * How long the done state stays visible before the view is hidden.
     */

    private static final int SHOW_AFTER_DONE_MS = 5000;

    /**
     * The context to get resource strings.
     */
    private final Context context;

    /**
     * The view containing the rest of the layout.
     */
    private final View root;

    /**
     * The progress title (upload state).
     */
    private final TextView progressTitle;

    /**
     * The upload progress description.
     */
    private final TextView progressDescription;

    /**
     * The upload progress bar.
     */
    private final ProgressBar progressBar;

    /**
     * The message handler for sending a delayed update message.
     */
    private final Handler handler;

    /**
     * The most recent upload summary data.
     */
    private UploadsSummary lastUploadSummary;

    /**
     * The upload network status.
     */
    private UploadApproval lastNetworkState;

    /**
     * The most recent progress update.
     */
    private float progress = 0;

    /**
     * The timer starting at the transition from uploading to done.
     */
    private Date doneTimestamp = null;

    /**
     * Tracks the first bind so an already done summary is not shown.
     */
    private boolean firstBind = true;

    /**
     * Looks up the progress views inside the given view.
     *
     * @param context The context for resource strings.
     * @param parent  The parent view containing the progress views.
     */
    public UploadSummaryViewHolder(Context context, View parent) {

        this.context = context;

        root = parent.findViewById(R.id.grid_upload_progress_parent);
        progressTitle = parent.findViewById(R.id.grid_uploading_title);
        progressDescription = parent.findViewById(R.id.grid_uploading_remaining);
        progressBar = parent.findViewById(R.id.grid_upload_progress_bar);
        // Progress is shown as a percentage. bindProgress values are truncated to int, so 99.9
        // shows as 99.
        progressBar.setMax(100);

        handler = new Handler(Looper.getMainLooper());

        // No summary or network state exists yet, so this first rebind always hides the view.
        rebind();
    }

    /**
     * Sets the on click listener for the top level of the layout.
     *
     * @param listener The on click listener forwarded down to the root view.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
    }

    /**
     * Binds new upload data.
     *
     * @param summary The most recent upload summary.
     */
    public void bindUploadData(UploadsSummary summary) {
        lastUploadSummary = summary;
        rebind();
    }

    /**
     * Binds the upload network state.
     *
     * @param networkState The most recent network state.
     */
    public void bindNetworkStatus(UploadApproval networkState) {
        lastNetworkState = networkState;
        rebind();
    }

    /**
     * Updates the progress value for the visual progress bar.
     *
     * @param value The new layout progress value.
     */
    public void bindProgress(float value) {
        progress = value;
        rebind();
    }

    private void rebind() {
        // The view stays hidden until both a network state and a non-empty summary exist.
        // firstBind is not consumed while hidden.
        if (lastNetworkState == null
            || lastUploadSummary == null
            || lastUploadSummary.isEmpty()) {
            root.setVisibility(View.GONE);
        } else {

            // start the timer when uploads become done; a summary already done on the first bind
            // is treated as long finished so it is hidden straight away
            if (lastUploadSummary.isDone()) {
                if (firstBind) {
                    // An epoch timestamp makes the elapsed time far exceed SHOW_AFTER_DONE_MS, so
                    // the view is hidden on this very call.
                    doneTimestamp = new Date(0L);
                } else if (doneTimestamp == null) {
                    // The first done timestamp is kept, so later rebinds while done do not restart
                    // the five second window.
                    doneTimestamp = new Date();
                }
            } else {
                // Leaving the done state resets the timer, so the next completion shows again for
                // the full window.
                doneTimestamp = null;
            }

            firstBind = false;

            if (doneTimestamp != null) {
                // For example, done at t with the posted rebind at t+5050 gives 5050 > 5000, and
                // the view is hidden.
                if ((new Date().getTime() - doneTimestamp.getTime()) > SHOW_AFTER_DONE_MS) {
                    root.setVisibility(View.GONE);
                    return;
                }

                // The extra 50 ms makes the elapsed time exceed the window when this runs. Every
                // rebind inside the window posts another callback, and none is removed.
                handler.postDelayed(this::rebind, SHOW_AFTER_DONE_MS + 50);
            }

            root.setVisibility(View.VISIBLE);

            switch (lastNetworkState) {

                case GRANTED:
                    // unable to connect to server, indicate the failure is with the server
                    if (lastUploadSummary.hasFailures()) {
                        progressTitle.setText(context.getString(R.string.gallery_progress_unable_contact));
                    } else {
                        progressTitle.setText(context.getString(R.string.uploading));
                    }
                    break;

                // item is going to remain in the queue, but is not going to start uploading
                case PAUSED_BY_USER:
                    progressTitle.setText(context.getString(lastNetworkState.stringId));
                    break;

                // default is what happens when permission to upload is revoked
                default:
                    progressTitle.setText(context.getString(lastNetworkState.stringId));
                    break;

            }

            // The float progress is truncated, not rounded.
            progressBar.setProgress((int) progress);
            final int items = lastUploadSummary.getRemaining();

            // Zero remaining shows the done text instead of a count.
            if (items > 0) {
                progressDescription.setText(context.getResources().getQuantityString(R.plurals.uploading_count, items, items));
            } else {
                progressDescription.setText(context.getResources().getString(R.string.notification_content_done));
            }
        }
    }
}
