/*
 * Plays a video item in a VideoView and adds a media controller whose next and previous buttons
 * jump between the item's media marks. Times are matched on the wall clock: the item's date added
 * is taken as playback time 0, and each mark's date added becomes a video offset by subtracting
 * it. The controller is created and playback started only when the VideoView finishes preparing.
 * setUserVisibleHint stops or resumes playback as the fragment leaves or returns to view.
 */
package com.zalvidor.psx.capture.activity.player;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoItemFragment extends MediaItemFragment {
    public static VideoItemFragment newInstance(String mediaId) {
        Bundle args = new Bundle();
        args.putString(MediaItemFragment.EXTRA_ID, mediaId);
        VideoItemFragment fragment = new VideoItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(VideoItemFragment.class);

    private VideoView mVideoView;
    private MediaFragmentMediaController mController;

    private ImageView waveView;

    /**
     * Wall-clock time in ms of video position 0, set in the prepared listener.
     */
    private Long mStartTime;
    /**
     * Replaced wholesale by each marks emission; it starts empty, so the buttons do nothing before
     * one arrives.
     */
    private List<Media> mMediaMarks = new ArrayList<>();

    private final View.OnClickListener onClickListenerNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Precondition: marks are in ascending date order, so the first later mark is the
            // nearest one ahead. Example: start 1000 and position 5000 give 6000; with marks at
            // 4000, 7000 and 9000 it seeks to 6000 ms. If no mark is later, nothing happens.
            long currentTime = mVideoView.getCurrentPosition() + mStartTime;
            for (Media mark : mMediaMarks) {
                long actualMarkTime = mark.getDateAdded().getTime();
                if (actualMarkTime > currentTime) {
                    mVideoView.seekTo((int) (actualMarkTime - mStartTime));
                    break;
                }
            }
        }
    };

    private final View.OnClickListener onClickListenerPrevious = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Scans from the end for the latest mark strictly before the current time; a mark
            // exactly at the current time is passed over, so repeated presses keep moving back.
            long currentTime = mVideoView.getCurrentPosition() + mStartTime;
            for (int i = mMediaMarks.size() - 1; i >= 0; --i) {
                long actualMarkTime = mMediaMarks.get(i).getDateAdded().getTime();
                if (actualMarkTime < currentTime) {
                    mVideoView.seekTo((int) (actualMarkTime - mStartTime));
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same fragment-scoped view model instance the base class uses, here also observing the
        // marks for this id.
        MediaItemViewModel viewModel = ViewModelProviders.of(this).get(MediaItemViewModel.class);
        viewModel.getMediaMarks(getMediaId()).observe(this, this::bindMediaMarks);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoView = view.findViewById(R.id.video_view);
        waveView = view.findViewById(R.id.waveform_preview);
    }

    @Override
    void bindMediaItem(Media media) {
        // Set again on every emission, so it uses the latest item; the controller is built only
        // once the video is ready, and its presence then shows that preparation has happened.
        mVideoView.setOnPreparedListener(p -> {
            LOGGER.debug("onPrepped");
            mController = new MediaFragmentMediaController(getContext());
            mController.setAnchorView(mVideoView);
            mController.setPrevNextListeners(onClickListenerNext, onClickListenerPrevious);
            mVideoView.setMediaController(mController);
            //record the start time only while the fragment is visible to the user
            if (getUserVisibleHint()) {
                mStartTime = media.getDateAdded().getTime();
            }
            mVideoView.start();
            mController.show();
        });

        if (media != null) {
            // The waveform preview shows only for audio items and is hidden for every other type.
            waveView.setVisibility(MediaType.AUDIO == media.getMediaType() ? View.VISIBLE : View.GONE); //show/hide waveform preview
            // The Uri is built from the file path alone, with no scheme. A second emission for the
            // same item (e.g. after its upload state changes) leaves a prepared video where it is.
            if (mController == null) {
                mVideoView.setVideoURI(new Uri.Builder().path(media.getFilePath()).build());
            }
        } else {
            requireActivity().finish();
            Toast.makeText(getContext(), R.string.notification_content_done, Toast.LENGTH_SHORT).show();
        }
    }

    private void bindMediaMarks(List<Media> media) {
        mMediaMarks = media;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //this can be called before the view has been created
        if (mVideoView == null) {
            return;
        }
        if (isVisibleToUser) {
            mVideoView.resume();
            mVideoView.setMediaController(mController);
        } else {
            mVideoView.stopPlayback();
            mVideoView.setMediaController(null);
        }
    }
}
