/*
 * Tests MediaPlayerActivity with a video, an audio recording and a photo, each stored in the
 * incident made in setUp and opened through play(). In the video test, a MediaPlayer is placed
 * into the VideoView, and the controller's next and previous buttons must jump between the video's
 * media marks. In the audio test, ShadowMediaPlayer gets a one-minute length and the waveform
 * cache gets a minute of samples. It then goes through pause, ten-second skips, seeking by
 * dragging the waveform, a row change that must keep the same player, and closing once the item is
 * deleted. In the photo test, the picture must be shown and the activity must close once the photo
 * is deleted.
 */
package com.zalvidor.psx.capture.activity.player;

import static com.zalvidor.psx.capture.testutil.MediaRows.add;
import static com.zalvidor.psx.capture.testutil.MediaRows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformCache;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformPlaybackView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * MediaPlayerActivity playing a video, an audio recording and a photo the test stores.
 */
@RunWith(HostRunner.class)
public class MediaPlayerActivityTest {

    private Application app;
    private CaptureDataProvider data;
    private String incidentId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = CaptureDataProvider.getInstance(app);
        // Only the incident's id is kept, since add() takes the id.
        incidentId = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Scene").getId());
    }

    @Test
    public void videoJumpsBetweenMediaMarks() throws Exception {
        Media video = add(app, incidentId, MediaType.VIDEO, 1_000_000);
        // The marks lie 30,000 and 60,000 ms after the video's start at 1,000,000 ms, which are
        // the positions the jumps must reach.
        Media early = add(app, incidentId, MediaType.MEDIA_MARK, 1_030_000);
        Media late = add(app, incidentId, MediaType.MEDIA_MARK, 1_060_000);
        DataTasks.onDataThread(data, () -> {
            data.getMediaRepository().addMediaMarkToMedia(video.getId(), early, late);
            return null;
        });
        Activity activity = play(video);
        VideoView view = activity.findViewById(R.id.video_view);
        // A matching video URI shows the activity has bound the stored item to the view.
        until("video set", () -> video.getFilePath().equals(shadowOf(view).getVideoURIString()));
        // Prepared, the VideoView holds its player (Robolectric's VideoView has none of its own).
        ReflectionHelpers.setField(view, "mMediaPlayer", new MediaPlayer());
        // Nothing prepares the shadow's video, so the prepared listener is called by hand with
        // null for its player argument.
        shadowOf(view).getOnPreparedListener().onPrepared(null);

        // The controller is read from the VideoView's private field, and its next and previous
        // buttons are found by the platform's internal ids.
        MediaController controller = ReflectionHelpers.getField(view, "mMediaController");
        View next = controller.findViewById(com.android.internal.R.id.next);
        View previous = controller.findViewById(com.android.internal.R.id.prev);
        next.performClick();
        // From position 0, next goes to the first mark at 30 s, next again to 60 s, and previous
        // goes back to the earlier mark at 30 s.
        assertEquals(30_000, view.getCurrentPosition());
        next.performClick();
        assertEquals(60_000, view.getCurrentPosition());
        previous.performClick();
        assertEquals(30_000, view.getCurrentPosition());
    }

    @Test
    public void audioShowsWaveformPlaysPausesSkipsSeeksByDraggingAndClosesWhenGone() throws Exception {
        Media audio = add(app, incidentId, MediaType.AUDIO, 1_000_000);
        // ShadowMediaPlayer needs media info for this data source before it can prepare it; here
        // that is a 60,000 ms length and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getFilePath()), new ShadowMediaPlayer.MediaInfo(60_000, 10));
        // One minute of samples at 8 kHz, as the waveform decoder leaves it in its cache.
        WaveformCache.INSTANCE.putInCache(app, audio.getId(), MediaFormat.createAudioFormat("audio/raw", 8000, 1), new short[480_000]);
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener keeps the player the activity makes, since the test has no other
        // handle on it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        Activity activity = play(audio);
        View play = activity.findViewById(R.id.play_button);
        View pause = activity.findViewById(R.id.pause_button);
        WaveformPlaybackView waveform = activity.findViewById(R.id.waveform_view);
        // Playback starts without a tap; the pause button showing confirms the controls have
        // switched to playing.
        until("playing", () -> player[0] != null && player[0].isPlaying() && pause.getVisibility() == View.VISIBLE);
        assertEquals(60_000, waveform.calculateAudioLengthMs());

        pause.performClick();
        assertFalse(player[0].isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        // The paused position is the base for the skips: two forwards give +20,000 ms and one
        // rewind brings it back to +10,000 ms.
        int paused = player[0].getCurrentPosition();
        click(activity.findViewById(R.id.forward_10s_button));
        click(activity.findViewById(R.id.forward_10s_button));
        assertEquals(paused + 20_000, player[0].getCurrentPosition());
        click(activity.findViewById(R.id.rewind_10s_button));
        assertEquals(paused + 10_000, player[0].getCurrentPosition());
        play.performClick();
        assertTrue(player[0].isPlaying());

        // Drag the marker (at 10 s of 60 s, a sixth of the width) to the middle: the player seeks there.
        float from = waveform.getWidth() / 6f;
        float to = waveform.getWidth() / 2f;
        drag(waveform, from, to, waveform.getHeight() / 2f);
        // The player keeps running during the drag, so a 1,000 ms margin around 30,000 ms is
        // allowed.
        until("seeked", () -> Math.abs(player[0].getCurrentPosition() - 30_000) < 1_000);
        assertTrue(player[0].isPlaying());

        // A change to the item's row (its upload state) leaves the same player playing where it is.
        MediaPlayer listening = player[0];
        DataTasks.onDataThread(data, () -> {
            data.getMediaRepository().setUploadStateWithoutNotifyingUploader(UploadState.FAILED, audio.getId());
            return null;
        });
        // The row is read again on a background thread; a second of real time lets its emission arrive.
        long settled = System.currentTimeMillis() + 1_000;
        until("a second has passed", () -> System.currentTimeMillis() >= settled);
        // assertSame requires the same player instance, so a player rebuilt after the row change
        // fails here.
        assertSame(listening, player[0]);
        // The position must still be at least 29,000 ms, so playback was not restarted from zero.
        assertTrue(player[0].isPlaying() && player[0].getCurrentPosition() >= 29_000);

        delete(audio);
        // Deleting the stored row is enough for the activity to finish by itself.
        until("player closed", activity::isFinishing);
    }

    @Test
    public void photoShowsFullPictureAndClosesWhenItIsGone() throws Exception {
        Media photo = add(app, incidentId, MediaType.PHOTO, 1_000_000);
        Activity activity = play(photo);
        ImageView picture = activity.findViewById(R.id.photo_view);
        // The picture loads asynchronously, so the test waits until the view has a drawable.
        until("photo shown", () -> picture.getDrawable() != null);

        delete(photo);
        until("player closed", activity::isFinishing);
    }

    private Activity play(Media media) {
        return Robolectric.buildActivity(MediaPlayerActivity.class,
                MediaPlayerActivity.newInstance(app, MediaSummary.createFromMedia(media))).setup().get();
    }

    private void delete(Media media) throws Exception {
        DataTasks.onDataThread(data, () -> {
            data.getMediaRepository().deleteMedia(media);
            return null;
        });
    }

    private static void click(View button) {
        button.performClick();
        // Idling the main looper runs the work the click posted, so the position is up to date
        // before it is asserted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * drag sends a down event at fromX, then ten moves 10 ms apart, each a tenth of the way
     * further, then an up event at toX 120 ms after the down. For example, from 100 to 300 the
     * moves land at 120, 140 and so on up to 300.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
