/*
 * Shows a swipeable pager of media detail pages, one per media summary, opening on a requested
 * item. onCreate reads its options from the saved state or, if there is none, from the launching
 * intent. It stores the picked id in the view model, builds the adapter with the permission flags,
 * and observes either a fixed id subset or all ready media. Each emitted list replaces the
 * adapter's data and moves the pager to the item matching the view model's current id, while page
 * selections write the shown id back and retitle the toolbar.
 */
package com.zalvidor.psx.capture.activity.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;
import com.zalvidor.psx.capture.data.summary.MediaSummary;

import java.util.ArrayList;
import java.util.List;

public class MediaInfoActivity extends AppCompatBaseActivity
{
    public static final String EXTRA_PARCELED_SUMMARY = "capturesParcelled";
    public static final String EXTRA_ITEM_ID = "id";
    public static final String EXTRA_CAPTURE_IDS = "capture_ids";
    public static final String EXTRA_ALLOW_PLAYBACK = "allow_playback";
    public static final String EXTRA_ALLOW_TAGGING = "allow_tagging";
    public static final String EXTRA_ALLOW_MOVE = "allow_move";
    public static final String EXTRA_ALLOW_UPLOADING = "allow_uploading";
    private ViewPager mViewPager;
    private ArrayList<String> subset;
    private MediaInfoActivityViewModel viewModel;
    private MediaInfoAdapter mAdapter;

    private boolean allowPlayback = true;
    private boolean allowTagging = true;
    private boolean allowMove = true;
    private boolean allowUploading = true;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Window features must be requested before content is set; calling this after
        // setContentView below throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(MediaInfoActivityViewModel.class);

        // Responds and returns before any layout or observer is set up, so nothing further runs
        // for an unregistered user.
        if (!isRegistered())
        {
            sendResponse(RESULT_NOT_REGISTERED);
            return;
        }

        List<MediaSummary> selected = new ArrayList<>();
        // A saved bundle replaces the intent entirely, so intent extras are ignored on recreation;
        // onSaveInstanceState writes the same keys onCreate reads here.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        String pickedId = null;

        if (args != null)
        {
            if (args.containsKey(EXTRA_ITEM_ID))
            {
                pickedId = args.getString(EXTRA_ITEM_ID);
            }

            // The key being present with a null or empty list is a bad request; an absent key
            // leaves subset null, which later selects all ready media.
            if (args.containsKey(EXTRA_CAPTURE_IDS))
            {
                subset = args.getStringArrayList(EXTRA_CAPTURE_IDS);

                if (subset == null || subset.isEmpty())
                {
                    sendResponse(RESULT_BAD_REQUEST);
                    return;
                }
            }

            // A parceled summary overrides any EXTRA_ITEM_ID read above, because pickedId is
            // reassigned from it.
            if (args.containsKey(EXTRA_PARCELED_SUMMARY))
            {
                MediaSummary summary = args.getParcelable(EXTRA_PARCELED_SUMMARY);

                if (summary != null)
                {
                    pickedId = summary.mediaId;
                    selected.add(summary);
                }
            }

            // Each flag defaults to true when its key is missing.
            allowPlayback = args.getBoolean(EXTRA_ALLOW_PLAYBACK, true);
            allowTagging = args.getBoolean(EXTRA_ALLOW_TAGGING, true);
            allowMove = args.getBoolean(EXTRA_ALLOW_MOVE, true);
            allowUploading = args.getBoolean(EXTRA_ALLOW_UPLOADING, true);
        }

        // The current id must be set before observing, so the first getIndex call can find the
        // picked item; a null id leads to position 0.
        viewModel.setCurrentItem(pickedId);
        setContentView(R.layout.activity_media_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mViewPager = findViewById(R.id.gallery_roll_pager);
        mAdapter =
            new MediaInfoAdapter(getSupportFragmentManager(), pickedId, allowPlayback, allowTagging,
                                 allowMove, allowUploading);
        mViewPager.setAdapter(mAdapter);
        final int pageMargin = getResources().getDimensionPixelSize(R.dimen.camera_roll_page_margin);
        mViewPager.setPageMargin(pageMargin);
        mViewPager.addOnPageChangeListener(new PageHandler());

        // A non-null subset is non-empty here, since an empty one was rejected above.
        if (subset != null && !subset.isEmpty())
        {
            viewModel.getMediaSummaries(subset).observe(this, this::updateAdapter);
        }
        else
        {
            viewModel.getMediaSummaries().observe(this, this::updateAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A null or empty id is not saved, so a recreated activity opens on the first page.
        if (!TextUtils.isEmpty(viewModel.getCurrentItem()))
        {
            outState.putString(EXTRA_ITEM_ID, viewModel.getCurrentItem());
        }

        if (subset != null && !subset.isEmpty())
        {
            outState.putStringArrayList(EXTRA_CAPTURE_IDS, subset);
        }

        outState.putBoolean(EXTRA_ALLOW_PLAYBACK, allowPlayback);
        outState.putBoolean(EXTRA_ALLOW_TAGGING, allowTagging);
        outState.putBoolean(EXTRA_ALLOW_MOVE, allowMove);
        outState.putBoolean(EXTRA_ALLOW_UPLOADING, allowUploading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back behaviour; the toolbar up button routes here too, so both
        // report RESULT_OK.
        sendResponse(RESULT_OK);
    }

    private void updateAdapter(List<MediaSummary> contents)
    {
        // Null means the view model has not yet received both incidents and media; wait for the
        // next emission.
        if (contents == null)
        {
            return;
        }
        else if (contents.isEmpty())
        {
            // An empty list means none of the requested media exists.
            sendResponse(RESULT_ID_NOT_FOUND);
            return;
        }
        // Must be read before updateData, which replaces the list and changes the count.
        boolean smoothScroll = mAdapter.getCount() > 0;
        mAdapter.updateData(contents);

        if (mViewPager != null)
        {
            // For example, if the current id sits at index 3 and the pager shows 0, the pager
            // moves to 3; on the first load smoothScroll is false, so it jumps there.
            int usePosition = getIndex(contents);

            if (usePosition != mViewPager.getCurrentItem())
            {
                // Scroll smoothly only if the adapter already had pages before this update.
                mViewPager.setCurrentItem(usePosition, smoothScroll);
            }
            else
            {
                // ViewPager doesn't send page change events if the position didn't actually change,
                // so make sure that's processed at least once
                onCurrentMediaChanged(contents.get(usePosition));
            }
        }
    }

    /**
     * Saving the id lets later data updates, which may reorder the list, keep this same item in
     * view through getIndex.
     */
    private void onCurrentMediaChanged(MediaSummary currentMedia)
    {
        viewModel.setCurrentItem(currentMedia.mediaId);

        if (getSupportActionBar() != null)
        {
            if (TextUtils.isEmpty(currentMedia.incidentName))
            {
                getSupportActionBar().setTitle(R.string.incident_unnamed);
            }
            else
            {
                getSupportActionBar().setTitle(currentMedia.incidentName);
            }
        }
    }

    /**
     * Linear search for the view model's current id; falls back to 0 when the list is null or no
     * summary matches.
     */
    private int getIndex(List<MediaSummary> items)
    {
        int usePosition = 0;

        if (items != null)
        {
            final String mId = viewModel.getCurrentItem();
            final int count = items.size();

            for (int i = 0; i < count; i++)
            {
                MediaSummary summary = items.get(i);
                if (TextUtils.equals(mId, summary.mediaId))
                {
                    usePosition = i;
                    break;
                }
            }
        }

        return usePosition;
    }

    /**
     * Only page selection matters; scroll callbacks are left empty.
     */
    private class PageHandler implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageSelected(int position)
        {
            if (viewModel != null && mAdapter != null)
            {
                onCurrentMediaChanged(mAdapter.getData(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
    }
}
