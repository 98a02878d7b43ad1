package com.zalvidor.psx.capture.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.device.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Media rows with files of their own, stored as capture stores them (media file under dcim/, a
 * thumbnail under thumbnails/ for photos), and the texts a screen shows.
 */
public final class MediaRows {

    private MediaRows() {
    }

    /** Stores a READY media item of the type in the incident (null: none), added at the given time. */
    public static Media add(Context context, String incidentId, MediaType type, long dateAdded) throws Exception {
        Media media = new Media();
        media.setIncidentId(incidentId);
        media.setMediaType(type);
        media.setMediaState(MediaState.READY);
        media.setUploadState(UploadState.NONE);
        media.setDateAdded(new Date(dateAdded));
        String name = media.getId() + (type == MediaType.AUDIO ? ".m4a" : type == MediaType.VIDEO ? ".mp4" : ".jpg");
        File file = file(context, Storage.DataType.MEDIA, name);
        if (type == MediaType.PHOTO || type == MediaType.MEDIA_MARK) {
            writeJpeg(file, 64, 48);
            writeJpeg(file(context, Storage.DataType.THUMBNAIL, name), 16, 12);
            media.setThumbnail(name);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[2048]);
            }
        }
        media.setFileName(name);
        media.setFilePath(file.getPath());
        media.setFileSize(file.length());
        CaptureDataProvider data = CaptureDataProvider.getInstance(context);
        DataTasks.onDataThread(data, () -> {
            data.getMediaRepository().addMedia(media);
            return null;
        });
        return media;
    }

    private static File file(Context context, Storage.DataType type, String name) {
        File file = new File(Storage.getFileLocation(context, type, name).getPath());
        file.getParentFile().mkdirs();
        return file;
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Runs the main looper and lets the data thread and the app's background work go on until the
     * condition holds; fails after 10 seconds.
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The clock moves too, for work that waits on it (Picasso hands over decoded images late).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("never happened: " + what);
            Thread.sleep(5);
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
