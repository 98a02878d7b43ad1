/*
 * Plays one recorded audio item with MediaPlayer and keeps a WaveformPlaybackView marker in step
 * with it. When the base class delivers the item, bindMediaItem builds the player, prepares it
 * asynchronously and loads the waveform. Preparation starts playback, and a main-thread Handler
 * then polls the position every 15 ms while playing. Play, pause and 10-second skip buttons act on
 * the same single player. A marker drag pauses playback, seeks to the dropped position on release,
 * and resumes only if playback was running or play was pressed mid-drag. The player is released in
 * onDestroy, after which each handler treats the null player as nothing to do.
 */
package com.zalvidor.psx.capture.activity.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformPlaybackView;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioItemFragment extends MediaItemFragment implements WaveformPlaybackView.Callback {
    /**
     * Puts the id in the fragment arguments, which the framework keeps across recreation;
     * MediaItemFragment reads it back in onCreate.
     */
    public static AudioItemFragment newInstance(String mediaId) {
        Bundle args = new Bundle();
        args.putString(MediaItemFragment.EXTRA_ID, mediaId);
        AudioItemFragment fragment = new AudioItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(AudioItemFragment.class);
    private static final int SKIP_BUTTON_MILLISECONDS = 10000;
    
    /**
     * Null until bindMediaItem receives a non-null item, and null again after onDestroy; each
     * button handler and callback checks it first.
     */
    private MediaPlayer mediaPlayer = null;
    private final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();
    private ImageView playButton;
    private ImageView pauseButton;
    private WaveformPlaybackView waveformPlaybackView;

    //true when the markers are being dragged
    private boolean markerDragInProgress = false;
    //when the marker drag ends, if the media was playing when it began then start playback again
    private boolean startPlaybackOnDragEnd = false;
    /**
     * Bound to the main looper so updateProgress runs on the UI thread, where it may touch the
     * waveform view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        waveformPlaybackView = view.findViewById(R.id.waveform_view);
        
        waveformPlaybackView.setShowAudioLengthLabel(true);
	    waveformPlaybackView.setShowPositionLabel(true);
        waveformPlaybackView.setShowTextAxis(true);
        
        waveformPlaybackView.setEnableMarkerDragging(true);
        waveformPlaybackView.setCallback(this);
        
        playButton = view.findViewById(R.id.play_button);
        // Both buttons stay hidden until onPreparedListener shows pause, so neither is shown
        // before the player is ready.
        playButton.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(this::onClickPlayButton);

        pauseButton = view.findViewById(R.id.pause_button);
        pauseButton.setVisibility(View.INVISIBLE);
        pauseButton.setOnClickListener(this::onClickPauseButton);

        ImageView skipForward = view.findViewById(R.id.forward_10s_button);
        skipForward.setOnClickListener(this::onClickForwardTenSecondsButton);

        ImageView skipBackwards = view.findViewById(R.id.rewind_10s_button);
        skipBackwards.setOnClickListener(this::onClickRewindTenSecondsButton);
    }

    @Override
    public void onDestroy() {
        // Releasing frees the native player, and nulling it turns later clicks and any pending
        // updateProgress post into no-ops.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    void bindMediaItem(Media media) {
        if (media != null) {
            // The LiveData can emit again for the same id (e.g. after its upload state changes),
            // so the player already made for it keeps playing where it is. This keeps a single player.
            if (mediaPlayer != null) {
                return;
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioAttributes(audioAttributes);
                mediaPlayer.setScreenOnWhilePlaying(true);

                mediaPlayer.setDataSource(media.getFilePath());

                mediaPlayer.setOnPreparedListener(this::onPreparedListener);
                mediaPlayer.setOnCompletionListener(this::onCompletionListener);

                // Returns at once; onPreparedListener starts playback when the player is ready,
                // and onCompletionListener restores the play button at the end.
                mediaPlayer.prepareAsync();
            } catch (IOException ex) {
                LOGGER.error("IOException while setting up player", ex);
            }

            // The waveform is loaded in its own try block, so a failure in either the player setup
            // or the waveform is only logged and does not stop the other.
            try {
                waveformPlaybackView.load(media.getId(), media.getFilePath());
            } catch (IOException ex) {
                LOGGER.error("IOEXception while loading waveformView", ex);
            }
        } else {
            // A null item finishes the host activity and shows a short notice instead of building
            // a player.
            requireActivity().finish();
            Toast.makeText(getContext(), R.string.notification_content_done, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void onPreparedListener(MediaPlayer mediaPlayer) {
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        mediaPlayer.start();
        // Start moving the marker once playback has started
        handler.post(this::updateProgress); 
    }

    /**
     * Swapping the buttons lets play start the player again; the polling loop ends by itself
     * because isPlaying is now false.
     */
    private void onCompletionListener(MediaPlayer mediaPlayer) {
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * In both branches the buttons are swapped, so they show the state playback will be in once
     * any drag ends.
     */
    private void onClickPauseButton(View v) {
        if (mediaPlayer != null) {
            if (markerDragInProgress) {
                //if we are dragging markers and the user presses pause, then don't start playing again when the dragging has finished
                startPlaybackOnDragEnd = false;
            } else {
                mediaPlayer.pause();
            }
            pauseButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starting playback also restarts the polling loop, which stops whenever the player is not
     * playing.
     */
    private void onClickPlayButton(View v) {
        if (mediaPlayer != null) {
            if (markerDragInProgress) {
                //if we are dragging markers and the user presses 'play', then start playing when dragging ends
                startPlaybackOnDragEnd = true;
            } else {
                mediaPlayer.start();
                handler.post(this::updateProgress);
            }
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Example: at 4000 ms the target is -6000, clamped to 0, so the player and the marker both go
     * to the start.
     */
    private void onClickRewindTenSecondsButton(View v) {
        if (mediaPlayer != null) {
            int timeMs = mediaPlayer.getCurrentPosition();
            timeMs -= SKIP_BUTTON_MILLISECONDS;
            if (timeMs < 0) {
                timeMs = 0;
            }
            mediaPlayer.seekTo(timeMs);
            // The marker is moved here as well because updateProgress only keeps running while
            // playing, so a skip while paused would otherwise not show.
            waveformPlaybackView.setMarkerPosition(timeMs);
        }
    }

    /**
     * The upper bound comes from the waveform's computed length, not from the player. Example: at
     * 55000 ms in a 60000 ms file, 65000 is clamped to 60000.
     */
    private void onClickForwardTenSecondsButton(View v) {
        if (mediaPlayer != null) {
            int timeMs = mediaPlayer.getCurrentPosition();
            timeMs += SKIP_BUTTON_MILLISECONDS;
            int lengthOfAudio = waveformPlaybackView.calculateAudioLengthMs();
            if (timeMs > lengthOfAudio) {
                timeMs = lengthOfAudio;
            }
            mediaPlayer.seekTo(timeMs);
            waveformPlaybackView.setMarkerPosition(timeMs);
        }
    }

    /**
     * Copies the player's position into the marker and reposts itself every 15 ms while the player
     * is playing; once playback pauses or completes the chain ends and only a new post restarts
     * it.
     */
    private void updateProgress() {
        if (mediaPlayer == null || markerDragInProgress) {
            //Don't update if marker drag is in progress. If the user drags the marker, but the media is still playing,
            //then wait until the marker drag is complete before updating the position. This avoids the jump where the marker returns to the
            //playback position.
            return;
        }
        int timeMilliSec = mediaPlayer.getCurrentPosition();
        waveformPlaybackView.setMarkerPosition(timeMilliSec);
        if (mediaPlayer.isPlaying()) {
            handler.postDelayed(this::updateProgress, 15);
        }
    }

    /**
     * Pauses so the marker can move freely and records whether playback was running so
     * onMarkerDragEnd can resume it. The flag is reset first so a drag started while paused does
     * not resume. While markerDragInProgress is set, updateProgress does nothing.
     */
    @Override
    public void onMarkerDragStart() {
        markerDragInProgress = true;
        startPlaybackOnDragEnd = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            startPlaybackOnDragEnd = true;
            mediaPlayer.pause();
        }
    }

    @Override
    public void onMarkerDragPosition(double positionMs) {
        //intentionally blank
    }

    /**
     * The flag is cleared before updateProgress, which returns early while it is set; that call
     * then puts the marker at the seeked position and restarts polling if playback resumed. The
     * double position is truncated to whole milliseconds, e.g. 1234.9 becomes 1234.
     */
    @Override
    public void onMarkerDragEnd(double positionMs) {
        markerDragInProgress = false;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int)positionMs);
            if (startPlaybackOnDragEnd) {
                mediaPlayer.start();
            }
        }
        updateProgress();
    }
}
