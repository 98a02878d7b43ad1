/*
 * Hosts the gallery screens in one fragment frame: the display fragment on first creation and the
 * upload queue on request, which is pushed onto the back stack. It also launches the media info
 * and tag editor activities for gallery items. Content transitions are requested before
 * super.onCreate because window features must be requested before any content is added.
 */
package com.zalvidor.psx.capture.activity.gallery;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;
import com.zalvidor.psx.capture.activity.info.MediaInfoActivity;
import com.zalvidor.psx.capture.activity.tageditor.TagEditorActivity;
import com.zalvidor.psx.capture.data.summary.MediaSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalleryActivity extends AppCompatBaseActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalleryActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_parent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The fragment manager restores the display fragment under this tag after recreation, so
        // it is added only when missing, which avoids duplicates.
        if (getSupportFragmentManager().findFragmentByTag("GalleryDisplayFragment") == null) {
            GalleryDisplayFragment galleryDisplayFragment = new GalleryDisplayFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    R.id.fragment_frame, galleryDisplayFragment, "GalleryDisplayFragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Loads the GalleryUploadFragment.
     */
    void showUploadQueue() {
        LOGGER.debug("Showing upload queue.");
        // The back-stack entry makes back return to the gallery display instead of leaving the
        // activity.
        GalleryUploadFragment fragment = new GalleryUploadFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Use to start {@link MediaInfoActivity}
     * @param mediaIds to be viewed
     * @param thumbnail to be shown in the Activity
     */
    void showMediaInfo(List<String> mediaIds, ImageView thumbnail) {
        // The thumbnail gets the shared transition name and is passed as the shared element, so it
        // animates into the launched activity.
        String transitionId = getResources().getString(R.string.thumbnail_transition_id);
        thumbnail.setTransitionName(transitionId);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                thumbnail, transitionId);
        Intent intent = new Intent(this, MediaInfoActivity.class);
        // The IDs are copied into an ArrayList because string-list Intent extras require that
        // type.
        intent.putStringArrayListExtra("capture_ids",
                new ArrayList<>(mediaIds));
        startActivity(intent, options.toBundle());
    }

    /**
     * Used to start MediaInfoActivity to display a single MediaSummary
     * @param capture  to be displayed in the activity
     * @param thumbnail to be displayed in the activity
     */
    void showMediaInfo(MediaSummary capture, ImageView thumbnail) {
        // This variant sets the transition name but starts without scene options, and the whole
        // MediaSummary travels in the Intent under its own key.
        String transitionId = getResources().getString(R.string.thumbnail_transition_id);
        thumbnail.setTransitionName(transitionId);
        Intent intent = new Intent(this, MediaInfoActivity.class);
        intent.putExtra("capturesParcelled", capture);
        startActivity(intent);
    }

    /**
     * Used to start {@link com.zalvidor.psx.capture.activity.tageditor.TagEditorActivity}
     * for one or more Media.
     * @param mediaIds to be edited within the Activity
     */
    void showTagEditor(Collection<String> mediaIds) {
        // TagEditorActivity builds the Intent for the given IDs.
        startActivity(TagEditorActivity.newInstance(this, mediaIds));
    }
}
