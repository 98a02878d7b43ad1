/*
 * Receives taps and long presses on a media tile, together with the tile's summary and its
 * thumbnail view.
 */
package com.zalvidor.psx.capture.activity.gallery.adapter;

import android.widget.ImageView;

import com.zalvidor.psx.capture.data.summary.MediaSummary;

public interface GalleryAdapterListener
{
    boolean onMediaLongPress(MediaSummary mediaSummaryFacade, ImageView imageView);

    void onMediaClicked(MediaSummary mediaSummaryFacade, ImageView imageView);

}
