/*
 * Renders one media tile: the thumbnail, play and tag badges, upload progress, done or failed
 * marks, and a selection checkbox with inset margins. Taps and long presses reach the listener
 * only while the tile is interactive, which stops once the upload is done. The preview is reloaded
 * only when the bound media id changes, so rebinds for progress or selection keep the current
 * image.
 */
package com.zalvidor.psx.capture.activity.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.core.PreviewLoader;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.MediaSummary;

class GalleryMediaViewHolder extends GalleryItemViewHolder
{
    private final ImageView imageView;
    private final ImageView playIcon;
    private final ImageView tagIcon;
    private final CheckBox checkBox;
    private final View selectedBg;
    /**
     * Pixel size from a dimension resource, truncated to int and applied to all four sides when
     * the tile is selected.
     */
    private final int selectedMargin;
    private final ProgressBar progressBar;
    private final View doneCheck;
    private final View failedCross;
    /**
     * False until the first bind, so taps before then are ignored.
     */
    private boolean isInteractive;

    private MediaSummary mediaSummary;
    /**
     * Media id whose preview was last loaded; it is null until the first bind, so that bind always
     * loads.
     */
    private String lastBoundMediaId;


    GalleryMediaViewHolder(@NonNull final View itemView, GalleryAdapterListener listener)
    {
        super(itemView);
        imageView = itemView.findViewById(R.id.grid_thumbnail);
        playIcon = itemView.findViewById(R.id.grid_play_icon);
        tagIcon = itemView.findViewById(R.id.tag_indicator);
        checkBox = itemView.findViewById(R.id.list_checkbox);
        selectedBg = itemView.findViewById(R.id.selected_item_bg);
        progressBar = itemView.findViewById(R.id.grid_item_progress);
        doneCheck = itemView.findViewById(R.id.grid_item_done_check);
        failedCross = itemView.findViewById(R.id.grid_item_failed_cross);

        imageView.setOnClickListener(view ->
        {
            if (isInteractive)
                listener.onMediaClicked(mediaSummary, imageView);
        });

        imageView.setOnLongClickListener(view ->
        {
            // The listener's answer is passed on: a consumed long press is not followed by a click.
            return isInteractive && listener.onMediaLongPress(mediaSummary, imageView);
        });

        selectedMargin = (int) itemView.getResources()
                .getDimension(R.dimen.gallery_selected_image_margins);

        // Hidden until bindData decides from the media's state.
        playIcon.setVisibility(View.GONE);
    }

    @Override
    void bindData(GalleryItemModel itemModel, boolean isEditMode, boolean isSelected)
    {
        mediaSummary = itemModel.getMediaSummary();

        // Shown only for playable media that has no upload state.
        playIcon.setVisibility(mediaSummary.isPlayable()
                && mediaSummary.uploadState.isNone() ? View.VISIBLE : View.GONE);

        tagIcon.setVisibility(mediaSummary.hasTags() ? View.VISIBLE : View.GONE);

        // Every view property is set on each bind because holders are reused for other media. The
        // bar counts to 100, so a progress of 40 fills 40 percent.
        boolean isUploading = mediaSummary.uploadState.isIn(UploadState.UPLOADING, UploadState.QUEUED);
        progressBar.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(itemModel.getProgress());

        // Finished uploads ignore taps and hide the checkbox even in edit mode.
        isInteractive = !mediaSummary.uploadState.isDone();

        doneCheck.setVisibility(mediaSummary.uploadState.isDone() ? View.VISIBLE : View.GONE);
        failedCross.setVisibility(mediaSummary.uploadState.isFailed() ? View.VISIBLE : View.GONE);

        checkBox.setVisibility(isInteractive && isEditMode ? View.VISIBLE : View.GONE);

        // Re-load the preview only when necessary
        if (lastBoundMediaId == null || !lastBoundMediaId.equals(itemModel.getMediaSummary().mediaId))
        {
            PreviewLoader.load(itemView.getContext(), mediaSummary, imageView);
        }

        setSelected(isSelected);
        // Recorded after the load so the next bind compares against this media.
        lastBoundMediaId = itemModel.getMediaSummary().mediaId;
    }

    private void setSelected(boolean isSelected)
    {
        int margins = isSelected ? selectedMargin : 0;

        ViewGroup.MarginLayoutParams layoutParam =
                (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();

        layoutParam.setMargins(margins, margins, margins, margins);
        // The params are set back on the view so the new margins take effect in layout.
        imageView.setLayoutParams(layoutParam);

        selectedBg.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // The checked state mirrors the selection even while the checkbox is hidden.
        checkBox.setChecked(isSelected);
    }

}
