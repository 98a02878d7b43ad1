/*
 * Base for the player fragments: it reads the media id from the arguments, gets the
 * fragment-scoped MediaItemViewModel, and observes the item and its tags, handing each emission to
 * bindMediaItem and bindTags. LiveData delivers values only while the fragment is at least
 * started, which is after onViewCreated, so subclasses can use their views in these methods.
 */
package com.zalvidor.psx.capture.activity.player;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.Tag;

import java.util.List;

public abstract class MediaItemFragment extends Fragment {
    static final String EXTRA_ID = "_id";

    private MediaItemViewModel viewModel;
    private String mId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mId stays null and is passed as is to the view model queries.
        if (getArguments() != null) {
            mId = getArguments().getString(EXTRA_ID);
        }
        // Scoped to this fragment, so a subclass asking the same provider for MediaItemViewModel
        // gets this same instance.
        viewModel = ViewModelProviders.of(this).get(MediaItemViewModel.class);
        viewModel.getMedia(mId).observe(this, this::bindMediaItem);
        viewModel.getTags(mId).observe(this, this::bindTags);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    String getMediaId() {
        return mId;
    }

    void bindTags(List<Tag> tags) {
        //by default do nothing
    }

    abstract void bindMediaItem(Media media);
}
