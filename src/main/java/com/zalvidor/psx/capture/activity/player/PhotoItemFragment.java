/*
 * Shows one media item's file as a full-size image inside the player. newInstance stores the media
 * id in the fragment arguments, and onViewCreated finds the image view. bindMediaItem then loads
 * the item's file into that view, or closes the activity if the item is null.
 */
package com.zalvidor.psx.capture.activity.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.util.ImageLoader;

import java.io.File;

/**
 * Shows one photo or media mark at full size, loaded from the media file itself.
 */
public class PhotoItemFragment extends MediaItemFragment {
    /**
     * The id goes into the arguments rather than a field, so the system can recreate the fragment
     * with it.
     */
    public static PhotoItemFragment newInstance(String mediaId) {
        Bundle args = new Bundle();
        args.putString(MediaItemFragment.EXTRA_ID, mediaId);
        PhotoItemFragment fragment = new PhotoItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until onViewCreated runs, and bindMediaItem relies on it being set.
     */
    private ImageView photoView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = view.findViewById(R.id.photo_view);
    }

    @Override
    void bindMediaItem(Media media) {
        if (media != null) {
            // Loads straight from the media file path; a null path would make new File throw.
            ImageLoader.load(getContext(), new File(media.getFilePath()), photoView);
        } else {
            // The media is gone, so the player closes, as the other players do.
            requireActivity().finish();
            // finish only schedules the close, so getContext still returns the activity here.
            Toast.makeText(getContext(), R.string.notification_content_done, Toast.LENGTH_SHORT).show();
        }
    }
}
