/*
 * Shows a flat list of TagModel items, in which header entries separate groups of tags, in a
 * RecyclerView. updateData diffs each new list against the current one with DiffUtil so that only
 * changed rows are rebound. Header and tag rows both bind through TagViewHolder, which forwards
 * selections to the listener.
 */
package com.zalvidor.psx.capture.ui.fragment.tageditor;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class TagEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type is picked from TagModel.isHeader; only the inflated layout differs between the
     * two.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TAG = 1;

    /**
     * The adapter owns this list; updateData copies the caller's items into it rather than keeping
     * the caller's list.
     */
    private List<TagModel> mAllTags = new ArrayList<>();
    private TagViewHolder.OnTagSelectedListener mListener;

    TagEditorAdapter(TagViewHolder.OnTagSelectedListener taggedListener) {
        super();
        mListener = taggedListener;
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    void updateData(List<TagModel> newData) {
        if (newData != null) {
            // The diff must be computed before the clear below, because PostDiffCallback reads
            // mAllTags by reference as its old list.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PostDiffCallback(mAllTags, newData));
            mAllTags.clear();
            mAllTags.addAll(newData);
            // Notifications are dispatched only after the list holds the new contents, so
            // rebinding reads the new items.
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return !mAllTags.get(position).isHeader() ? TYPE_TAG : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return mAllTags != null ? mAllTags.size() : 0;
    }

    @Override
    public long getItemId(final int position) {
        if (mAllTags.get(position).getId() != null) {
            // Uses the low 64 bits of the id parsed as a UUID, so an id that is not in UUID form
            // makes UUID.fromString throw; items without an id get NO_ID.
            return UUID.fromString(mAllTags.get(position).getId()).getLeastSignificantBits();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        if (viewType == TYPE_HEADER) {
            return new TagViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.tag_editor_item_header,
                    viewGroup,
                    false
                ),
                mListener
            );
        }
        return new TagViewHolder(
            LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.tag_editor_item,
                viewGroup,
                false
            ),
            mListener
        );
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ((TagViewHolder) viewHolder).setModel(mAllTags.get(position));
    }

    class PostDiffCallback extends DiffUtil.Callback {

        private final List<TagModel> oldTags;
        private final List<TagModel> newTags;

        public PostDiffCallback(List<TagModel> oldTags, List<TagModel> newTags) {
            super();
            this.oldTags = oldTags;
            this.newTags = newTags;
        }

        @Override
        public int getOldListSize() {
            return oldTags.size();
        }

        @Override
        public int getNewListSize() {
            return newTags.size();
        }

        @Override
        public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
            // Rows are matched by equals, and areTheSame then decides whether a matched row must
            // be rebound.
            return oldTags.get(oldItemPosition).equals(newTags.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
            return oldTags.get(oldItemPosition).areTheSame(newTags.get(newItemPosition));
        }
    }
}
