/*
 * Answers an external app's request for the files behind captures. onCreate rejects unregistered
 * devices and requests with no ids, then picks a target (thumbnail by default). It loads the media
 * on a data task and hands the result back to the main thread. Each target builds a map from
 * capture id to a readable path, or null. sendFiles turns that map into ClipData with FileProvider
 * URIs and a read grant, then finishes with RESULT_OK; errors finish with 401, 400 or 404 instead.
 */
package com.zalvidor.psx.capture.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.device.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Activity to return file results to external apps. This file provider returns the media file,
 * preview, or thumbnail of the requested captures.
 */
public class FileProviderActivity extends BaseActivity {

    private static final String MEDIA = "media";
    private static final String PREVIEW = "preview";
    private static final String THUMBNAIL = "thumbnail";
    private static final String KEY_CAPTURE_ID = "capture_id";
    private static final String KEY_CAPTURE_IDS = "capture_ids";
    private static final String KEY_TARGET = "target";

    protected CaptureDataProvider provider;
    protected MediaRepository repository;

    /**
     * Bound to the main looper, so result handling after the background query runs on the UI
     * thread, where setResult and finish are called.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = CaptureDataProvider.getInstance(this);
        repository = provider.getMediaRepository();
        // Checked before the intent is read; an unregistered device gets 401 with no debug
        // message.
        if (!isRegistered()) {
            sendResponse(RESULT_NOT_REGISTERED);
            return;
        }
        List<String> ids = getIds(getIntent());
        // Empty only when neither id extra holds a usable value.
        if (ids.isEmpty()) {
            sendResponse(BaseActivity.RESULT_BAD_REQUEST);
            return;
        }

        String target = getIntent().getStringExtra(KEY_TARGET);
        if (TextUtils.isEmpty(target)) target = THUMBNAIL;
        // Lowercasing with a fixed English locale makes "Preview" match PREVIEW whatever the
        // device locale is.
        target = target.toLowerCase(Locale.ENGLISH);

        final String finalTarget = target;
        // The media query runs on the data task, off the main thread.
        provider.executeDataTask(() -> {
            List<Media> media = repository.getMedia(ids);
            handler.post(() -> {
                // Only a null list is treated as not found (404).
                if (media == null) {
                    sendResponse(BaseActivity.RESULT_ID_NOT_FOUND);
                    return;
                }
                switch (finalTarget) {
                    case THUMBNAIL:
                        sendThumbnails(media);
                        break;
                    case PREVIEW:
                        sendPreviews(media);
                        break;
                    case MEDIA:
                        sendMedia(media);
                        break;
                    default:
                        // An unknown target is rejected only after the lookup has already run.
                        sendResponse(BaseActivity.RESULT_BAD_REQUEST);
                        break;
                }
            });
        });
    }

    /**
     * Parse out the capture_id and capture_ids fields.
     */
    private List<String> getIds(Intent intent) {
        List<String> ids = new ArrayList<>();
        // The list extra is added first, then the single id unless it is already in the list:
        // capture_ids [a, b] with capture_id b gives [a, b]; with capture_id c it gives [a, b, c].
        ArrayList<String> idList = getIntent().getStringArrayListExtra(KEY_CAPTURE_IDS);
        if (idList != null) {
            ids.addAll(idList);
        }
        String singleId = getIntent().getStringExtra(KEY_CAPTURE_ID);

        // Add the optional "capture_id" unless it is already in the "capture_ids" list.
        if (!TextUtils.isEmpty(singleId) && !ids.contains(singleId)) {
            ids.add(singleId);
        }
        return ids;
    }

    /**
     * Null for complete media, the media file path otherwise.
     */
    private void sendMedia(List<Media> media) {
        Map<String, String> files = new HashMap<>();
        for (Media item : media) {
            // COMPLETE media maps to null, so its clip item carries only the id text and no URI;
            // other states expose their file path.
            if (MediaState.COMPLETE == item.getMediaState()) {
                files.put(item.getId(), null);
            } else {
                files.put(item.getId(), item.getFilePath());
            }
        }
        sendFiles(files);
    }

    /**
     * The preview, or the thumbnail if no preview is available.
     */
    private void sendPreviews(List<Media> media) {
        Map<String, String> previews = new HashMap<>();
        for (Media item : media) {
            String path = getPathForPreviewType(item, Storage.DataType.PREVIEW);
            // Falls back to the thumbnail when no readable preview exists; the path can still be
            // null if neither is readable.
            if (path == null) path = getPathForPreviewType(item, Storage.DataType.THUMBNAIL);
            previews.put(item.getId(), path);
        }
        sendFiles(previews);
    }

    /**
     * Always the thumbnail for all media states.
     */
    private void sendThumbnails(List<Media> media) {
        Map<String, String> thumbnails = new HashMap<>();
        for (Media item : media) {
            String path = getPathForPreviewType(item, Storage.DataType.THUMBNAIL);
            thumbnails.put(item.getId(), path);
        }
        sendFiles(thumbnails);
    }

    /**
     * @return the file path if readable, null otherwise.
     */
    private String getPathForPreviewType(Media media, Storage.DataType type) {
        // The same stored thumbnail file name is used for both types; the type only picks the
        // storage location.
        String fileName = media.getThumbnail();
        if (!TextUtils.isEmpty(fileName)) {
            Uri uri = Storage.getFileLocation(this, type, fileName);
            // Unreadable or missing files give null rather than a path.
            if (Storage.isReadableFile(uri)) {
                return uri.getPath();
            }
        }
        return null;
    }

    private void sendFiles(Map<String, String> results) {
        // Must match the authority of the FileProvider declared for this package, or getUriForFile
        // throws.
        String authority = getPackageName() + ".provider.files";
        Intent intent = new Intent();
        // The read grant covers the URIs carried in the clip data.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ClipData clipData = null;
        for (Map.Entry<String, String> result : results.entrySet()) {
            ClipData.Item item;
            if (result.getValue() != null) {
                Uri uri = FileProvider.getUriForFile(this, authority, new File(result.getValue()));
                // The item text is the capture id, so the caller can match each URI to its
                // capture.
                item = new ClipData.Item(result.getKey(), null, uri);
            } else {
                item = new ClipData.Item(result.getKey());
            }
            if (clipData == null) {
                // The first entry creates the ClipData and later ones are appended; an empty map
                // leaves clipData null, so the intent carries none.
                clipData = new ClipData("File Result", new String[]{ClipDescription.MIMETYPE_TEXT_URILIST}, item);
            } else {
                clipData.addItem(item);
            }
        }
        intent.setClipData(clipData);
        // RESULT_OK is sent even when some entries have no URI.
        sendResponse(RESULT_OK, intent);
    }
}
