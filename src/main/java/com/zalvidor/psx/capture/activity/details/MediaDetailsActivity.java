/*
 * Checks that the launching Intent carries an item ID, sets the toolbar up as an action bar with
 * an up arrow, and shows a MediaDetailsFragment built from that ID in the fragment frame. Callers
 * supply the ID through createDetailsIntent, and onCreate reuses any fragment already registered
 * under its tag.
 */
package com.zalvidor.psx.capture.activity.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;

/**
 * Small Activity shell that hosts a {@link MediaDetailsFragment}.
 */
public class MediaDetailsActivity extends AppCompatBaseActivity {

    /**
     * Intent extra key read in onCreate; it must hold a non-empty string or onCreate throws.
     */
    public static final String EXTRA_ITEM_ID = "id";

    private static final String TAG_MEDIA_DETAILS = "tagMediaDetailsFragment";

    /**
     * @param context present context
     * @param itemId  ID of Media to display
     * @return an Intent that can be used to start this Activity
     */
    public static Intent createDetailsIntent(Context context, String itemId) {
        Intent intent = new Intent(context, MediaDetailsActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);

        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        // A missing or empty ID fails fast here, before any layout is inflated or any fragment is
        // created.
        if (itemId == null || itemId.isEmpty()) {
            throw new IllegalArgumentException(
                    "DetailsActivity requires EXTRA_ITEM_ID to be set.");
        }

        setContentView(R.layout.activity_fragment_parent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.media_details_title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment under this tag, so a
        // new one is built only on first launch and no second copy is stacked.
        Fragment detailsFragment = fragmentManager.findFragmentByTag(TAG_MEDIA_DETAILS);
        if (detailsFragment == null) {
            detailsFragment = MediaDetailsFragment.newInstance(itemId);
        }

        if (!detailsFragment.isAdded()) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_frame, detailsFragment, TAG_MEDIA_DETAILS)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow is handled like the back button, returning to whatever screen
        // came before.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
