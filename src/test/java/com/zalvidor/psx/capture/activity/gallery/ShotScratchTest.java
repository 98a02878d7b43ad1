package com.zalvidor.psx.capture.activity.gallery;

import static com.zalvidor.psx.capture.testutil.MediaRows.add;
import static com.zalvidor.psx.capture.testutil.MediaRows.until;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.details.MediaDetailsActivity;
import com.zalvidor.psx.capture.activity.tageditor.TagEditorActivity;
import com.zalvidor.psx.capture.activity.player.MediaPlayerActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotScratchTest {
    @Rule public final RegisteredDevice device = new RegisteredDevice();

    @Test
    public void shots() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        CaptureDataProvider data = CaptureDataProvider.getInstance(app);
        Incident a = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Scene A"));
        Incident b = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Scene B"));
        Media p = add(app, a.getId(), MediaType.PHOTO, 1000);
        Media v = add(app, a.getId(), MediaType.VIDEO, 2000);
        Media au = add(app, b.getId(), MediaType.AUDIO, 3000);
        Media mk = add(app, a.getId(), MediaType.MEDIA_MARK, 2500);
        DataTasks.onDataThread(data, () -> { v.setDuration(65000L); data.getMediaRepository().updateMedia(v); data.getMediaRepository().addMediaMarkToMedia(v.getId(), mk);
            for (Tag t : data.getDatabase().tagDao().getAll()) if ("Traffic".equals(t.getValueLabelEnUs())) data.getMediaRepository().addTagToCaptures(t.getId(), v.getId(), p.getId());
            data.getMediaRepository().setUploadStateWithoutNotifyingUploader(com.zalvidor.psx.capture.data.model.UploadState.QUEUED, au.getId()); return null; });
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = g.findViewById(R.id.media_gallery);
        until("rows", () -> grid.getChildCount() >= 4);
        for (int i = 0; i < 60; i++) until("x", () -> true);
        shot(g, "gallery");
        ((android.widget.ImageView) grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.grid_thumbnail)).performLongClick();
        for (int i = 0; i < 30; i++) until("x", () -> true);
        shot(g, "gallery-edit");
        Activity info = Robolectric.buildActivity(com.zalvidor.psx.capture.activity.info.MediaInfoActivity.class,
            new android.content.Intent(app, com.zalvidor.psx.capture.activity.info.MediaInfoActivity.class).putStringArrayListExtra("capture_ids", new java.util.ArrayList<>(Arrays.asList(v.getId())))).setup().get();
        for (int i = 0; i < 100; i++) until("x", () -> true);
        shot(info, "info");
        Activity det = Robolectric.buildActivity(MediaDetailsActivity.class, MediaDetailsActivity.createDetailsIntent(app, v.getId())).setup().get();
        for (int i = 0; i < 100; i++) until("x", () -> true);
        shot(det, "details");
        Activity tags = Robolectric.buildActivity(TagEditorActivity.class, TagEditorActivity.newInstance(app, Arrays.asList(v.getId(), au.getId()))).setup().get();
        for (int i = 0; i < 100; i++) until("x", () -> true);
        shot(tags, "tags");
        com.zalvidor.psx.capture.ui.view.waveform.WaveformCache.INSTANCE.putInCache(app, au.getId(), android.media.MediaFormat.createAudioFormat("audio/raw", 8000, 1), sine());
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(au.getFilePath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 10));
        Activity pl = Robolectric.buildActivity(MediaPlayerActivity.class, MediaPlayerActivity.newInstance(app, MediaSummary.createFromMedia(au))).setup().get();
        for (int i = 0; i < 100; i++) until("x", () -> true);
        shot(pl, "audio");
    }
    static short[] sine() { short[] s = new short[480000]; for (int i = 0; i < s.length; i++) s[i] = (short) (12000 * Math.sin(i / 40.0) * Math.sin(i / 9000.0)); return s; }
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream("/tmp/browse-shots-" + name + ".png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
