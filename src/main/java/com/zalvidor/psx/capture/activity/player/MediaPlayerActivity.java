/*
 * Hosts one player fragment for the MediaSummary passed in the intent, choosing the video, audio
 * or photo fragment from its media type. A missing extra, or a type with no player, is reported
 * through sendResponse with HTTP 400, and onCreate returns without adding a fragment. The fragment
 * is added under a tag, so after recreation the restored one is found and reused instead of a
 * second being added.
 */
package com.zalvidor.psx.capture.activity.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;
import com.zalvidor.psx.capture.data.summary.MediaSummary;

import java.net.HttpURLConnection;

/**
 * The MediaPlayerActivity is used to play media which have data files.
 */
public class MediaPlayerActivity extends AppCompatBaseActivity {
    private static final String TAG_MEDIA_FRAGMENT = "mediaPlayerFragment";
    public static final String EXTRA_MEDIA_SUMMARY = "media_summary";

    /**
     * Builds the launch intent; onCreate rejects any intent without this extra.
     */
    public static Intent newInstance(Context context, MediaSummary mediaToPlay) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra(EXTRA_MEDIA_SUMMARY, mediaToPlay);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaSummary target = getIntent().getParcelableExtra(EXTRA_MEDIA_SUMMARY);
        if (target == null) {
            sendResponse(HttpURLConnection.HTTP_BAD_REQUEST, "MediaPlayerActivity requires EXTRA_MEDIA_SUMMARY to be set");
            return;
        }

        setContentView(R.layout.activity_fragment_parent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows a remove icon, and onOptionsItemSelected maps it to back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_remove);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_MEDIA_FRAGMENT);
        if (fragment == null) {
            try {
                fragment = getFragment(target);
            } catch (IllegalArgumentException e) {
                sendResponse(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
                return;
            }
        }

        if (!fragment.isAdded()) {
            fm.beginTransaction()
                    .add(R.id.fragment_frame, fragment, TAG_MEDIA_FRAGMENT)
                    .commit();
        }
    }

    /**
     * Photos and media marks share the photo fragment, and generic media has no player. The throw
     * after the switch covers any enum value not listed, and onCreate turns both exceptions into a
     * 400 response carrying their message.
     */
    private Fragment getFragment(MediaSummary target) {
        switch (target.mediaType) {
            case VIDEO:
                return VideoItemFragment.newInstance(target.mediaId);
            case AUDIO:
                return AudioItemFragment.newInstance(target.mediaId);
            case PHOTO:
            case MEDIA_MARK:
                return PhotoItemFragment.newInstance(target.mediaId);
            case GENERIC:
                throw new IllegalArgumentException("Cannot playback generic media.");
        }
        throw new IllegalArgumentException("Capture type not recognized.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
