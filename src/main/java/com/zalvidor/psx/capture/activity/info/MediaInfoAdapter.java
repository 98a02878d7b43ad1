package com.zalvidor.psx.capture.activity.info;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalvidor.psx.capture.data.summary.MediaSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state. Every
 * data change rebuilds the pages, so each page's fragment is for the item at its position.
 */
class MediaInfoAdapter extends FragmentStatePagerAdapter
{
    private List<MediaSummary> mediaList = new ArrayList<>();
    private String id;
    private boolean allowPlayback;
    private boolean allowTagging;
    private boolean allowMove;
    private boolean allowUploading;

    MediaInfoAdapter(final FragmentManager fm, String id, boolean allowPlayback, boolean allowTagging,
                    boolean allowMove, boolean allowUploading)
    {
        super(fm);
        this.id = id;
        this.allowPlayback = allowPlayback;
        this.allowTagging = allowTagging;
        this.allowMove = allowMove;
        this.allowUploading = allowUploading;
    }


    @Override
    public int getCount()
    {
        return mediaList.size();
    }

    @Override
    public Fragment getItem(final int position)
    {
        MediaSummary summary = mediaList.get(position);

        // An out-of-range position has already thrown in List.get; this catches only a null entry.
        if (summary == null)
        {
            throw new IllegalArgumentException("Item not found in mediaList");
        }

        // Only the page whose id was picked at launch is created as focused.
        boolean focused = TextUtils.equals(id, summary.mediaId);
        return
            MediaInfoFragment.newInstance(summary.mediaId, focused, allowPlayback, allowTagging, allowMove,
                                          allowUploading);
    }

    @Override
    public int getItemPosition(final Object object)
    {
        // Saved pages cannot be moved to their item's new position, so all are rebuilt on a change.
        return POSITION_NONE;
    }

    MediaSummary getData(int pos)
    {
        return mediaList.get(pos);
    }

    /**
     * Adopts the caller's list without copying. notifyDataSetChanged is required after the count
     * changes, or ViewPager throws; it also rebuilds the pages (see getItemPosition).
     */
    void updateData(List<MediaSummary> data)
    {
        mediaList = data;
        notifyDataSetChanged();
    }
}
