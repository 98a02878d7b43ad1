/*
 * Hosts a tag editor fragment for one or more capture ids passed as a string list extra. onCreate
 * rejects unregistered devices and requests without ids, then adds the fragment at once. Meanwhile
 * a background data task checks the ids against the media repository. If fewer media come back
 * than ids were given, it posts a not-found response to the main thread. Pressing back returns
 * RESULT_OK with a flag telling whether the fragment applied edits.
 */
package com.zalvidor.psx.capture.activity.tageditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.ui.fragment.tageditor.TagEditorFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Standalone activity for showing and editing tags added to a piece of media.
 */
public class TagEditorActivity extends AppCompatBaseActivity {
    public static final String EXTRA_CAPTURE_IDS = "capture_ids";
    public static final String EXTRA_CHANGED = "changed";
    private static final String TAG_TAG_EDITOR = "tagEditorFragment";

    /**
     * Bound to the main looper so the outcome of the background media lookup is acted on from the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TagEditorFragment fragment;

    public static Intent newInstance(final Context context, final String captureId) {
        return newInstance(context, Collections.singleton(captureId));
    }

    public static Intent newInstance(final Context context, final Collection<String> captureIds) {
        final Intent intent = new Intent(context, TagEditorActivity.class);

        // The collection is copied into an ArrayList because the extra is stored as a string
        // ArrayList; the single-id overload wraps its id in a singleton set first.
        intent.putStringArrayListExtra(EXTRA_CAPTURE_IDS, new ArrayList<>(captureIds));

        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the device hasn't been registered, no media could possibly have been created.
        if (!isRegistered()) {
            sendResponse(RESULT_NOT_REGISTERED);
            return;
        }

        setContentView(R.layout.activity_fragment_parent);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final ArrayList<String> captureIds = getIntent().getStringArrayListExtra(EXTRA_CAPTURE_IDS);
        if (captureIds == null || captureIds.isEmpty()) {
            sendResponse(RESULT_BAD_REQUEST);
            return;
        }

        final CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(this);
        final MediaRepository mediaRepository = dataProvider.getMediaRepository();
        dataProvider.executeDataTask(() -> {
            List<Media> capture = mediaRepository.getMedia(captureIds);
            handler.post(() -> {
                // A null list, or one shorter than the id list, means at least one id has no
                // media: three ids returning two media give RESULT_ID_NOT_FOUND.
                if(capture == null || capture.size() < captureIds.size()) {
                    sendResponse(RESULT_ID_NOT_FOUND);
                }
            });
        });

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag first lets a fragment restored after recreation be reused
        // instead of a second one being added to the frame.
        fragment = (TagEditorFragment) supportFragmentManager
                .findFragmentByTag(TAG_TAG_EDITOR);
        if (fragment == null) {
            fragment = TagEditorFragment.newInstance(captureIds);
        }

        if (!fragment.isAdded()) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_frame, fragment, TAG_TAG_EDITOR).commit();
        }
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // fragment stays null when onCreate returned early, and then the result carries no
        // EXTRA_CHANGED value.
        if(fragment != null) {
            intent.putExtra(EXTRA_CHANGED, fragment.getEditsApplied());
        }
        sendResponse(Activity.RESULT_OK, intent);
    }
}
