/*
 * Binds one MediaMarkModel to a row view: the thumbnail image resolved through Storage, a file
 * name line, and a line with the date text above the info text.
 */
package com.zalvidor.psx.capture.ui.view.mediamarkadapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.ui.view.IconTwoLineListItem;

 class MediaMarkViewHolder extends RecyclerView.ViewHolder
{
    private ImageView mediaMarkImage;
    private IconTwoLineListItem mediaMarkFilename;
    private IconTwoLineListItem mediaMarkInfo;

    MediaMarkViewHolder(final View itemView)
    {
        super(itemView);
        this.mediaMarkImage = itemView.findViewById(R.id.mediaMark);
        this.mediaMarkFilename = itemView.findViewById(R.id.mediaMarkFilename);
        this.mediaMarkInfo = itemView.findViewById(R.id.mediaMarkInfo);
    }

    void setModel(final MediaMarkModel mediaMark)
    {
        // The model holds only a thumbnail name; Storage maps it to a file URI under the thumbnail
        // data type.
        Uri thumbnailFileUri = Storage.getFileLocation(mediaMarkImage.getContext(), Storage.DataType.THUMBNAIL, mediaMark.getThumbnail());
        mediaMarkImage.setImageURI(thumbnailFileUri);

        mediaMarkFilename.setPrimaryText(mediaMark.getFileName());
        // Visibility is set on every bind in both directions because holders are reused, so a row
        // hidden for a null file name would otherwise stay hidden for the next model.
        mediaMarkFilename.setVisibility(null == mediaMark.getFileName() ? View.GONE : View.VISIBLE);
        mediaMarkInfo.setPrimaryText(mediaMark.getDate());
        mediaMarkInfo.setSecondaryText(mediaMark.getInfo());
    }
}
