/*
 * Displays the import review list as one header row at adapter position 0, followed by one card
 * per imported item. Every card's position is therefore its list index plus one, and getItemCount,
 * onBindViewHolder, getPosition and the diff callback all apply that offset. setStatus refreshes
 * only the header row. setData diffs the old and new card lists with DiffUtil and sends the
 * resulting changes to the RecyclerView. The two card listeners are handed to each card holder
 * when it is created, so holders created before a listener is set keep the earlier value.
 */
package com.zalvidor.psx.capture.activity.importer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the {@link RecyclerView} used in {@link ImportReviewFragment}.
 */
class ImportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Card models backing positions 1 to n; the list instance is kept and refilled by setData
     * rather than replaced.
     */
    private List<ImportListCardViewModel> mediaList = new ArrayList<>();
    /**
     * Starts as an empty header model so position 0 can bind before any status has been set.
     */
    private ImportListHeaderViewModel statusData = new ImportListHeaderViewModel();

    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder to pick the
     * holder class.
     */
    private static final int HEADER = 0;
    private static final int CARD = 1;

    /**
     * Passed to card holders at creation; while null, the card's click does nothing because the
     * holder checks for null before firing.
     */
    private ImportListCardViewHolder.Listener createdDateEditListener = null;
    private ImportListCardViewHolder.Listener removeItemListener = null;

    /**
     * Mirrors the adapter's layout: both list sizes include the header, so position 0 is the
     * header and any position p above 0 maps to item p-1.
     */
    class PostDiffCallback extends DiffUtil.Callback {
        private final List<ImportListCardViewModel> oldItems;
        private final List<ImportListCardViewModel> newItems;

        PostDiffCallback(List<ImportListCardViewModel> oldItems, List<ImportListCardViewModel> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size() + 1;
        }

        @Override
        public int getNewListSize() {
            return newItems.size() + 1;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // The header always matches itself, so DiffUtil never removes or moves it; a header
            // compared with a card never matches.
            if (oldItemPosition == 0 && newItemPosition == 0) {
                return true;
            } else if (oldItemPosition > 0 && newItemPosition > 0) {
                ImportListCardViewModel oldItem = oldItems.get(oldItemPosition - 1);
                ImportListCardViewModel newItem = newItems.get(newItemPosition - 1);

                // Identity is by media id, so a card whose fields changed is reported as changed
                // instead of removed and reinserted.
                return oldItem.isTheSame(newItem);
            } else {
                return false;
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // The header is reported unchanged here because its content is refreshed separately
            // through setStatus.
            if (oldItemPosition == 0 && newItemPosition == 0) {
                return true;
            } else if (oldItemPosition > 0 && newItemPosition > 0) {
                ImportListCardViewModel oldItem = oldItems.get(oldItemPosition - 1);
                ImportListCardViewModel newItem = newItems.get(newItemPosition - 1);

                return oldItem.isContentsTheSame(newItem);
            } else {
                return false;
            }
        }
    }

    ImportListAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * For example, three media items give four rows: the header plus three cards.
     */
    @Override public int getItemCount() {
        return mediaList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return new ImportListHeaderViewHolder(context, getInflatedLayout(R.layout.file_import_review_header, parent, false));
        } else {
            return new ImportListCardViewHolder(context,
                    getInflatedLayout(R.layout.file_import_review_card, parent, false),
                    createdDateEditListener,
                    removeItemListener);
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (position == 0) {
            ImportListHeaderViewHolder holder = (ImportListHeaderViewHolder) viewHolder;
            holder.bindData(statusData);
        } else {
            ImportListCardViewHolder holder = (ImportListCardViewHolder) viewHolder;
            // Shifts back past the header, e.g. position 2 binds mediaList item 1.
            holder.bindMedia(mediaList.get(position - 1));
        }
    }

    void setStatus(ImportListHeaderViewModel status) {
        // Skips the rebind when the new status has the same contents as the current one; the first
        // real status is compared against the empty default model.
        if (statusData != null && statusData.isContentsTheSame(status)) {
            return;
        }

        statusData = status;
        notifyItemChanged(0);
    }

    void setData(List<ImportListCardViewModel> data) {
        // The diff is computed against the old contents before the list is cleared and refilled;
        // dispatching only after the refill keeps the adapter's item count equal to the new size
        // when RecyclerView applies the updates.
        final PostDiffCallback diffCallback = new PostDiffCallback(this.mediaList, data);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        mediaList.clear();
        mediaList.addAll(data);
        diffResult.dispatchUpdatesTo(this);
    }

    void setCreatedDateEditListener(ImportListCardViewHolder.Listener listener) {
        createdDateEditListener = listener;
    }

    void setRemoveItemListener(ImportListCardViewHolder.Listener listener) {
        removeItemListener = listener;
    }

    int getPosition(ImportListCardViewModel data) {
        // Converts a list index to an adapter position, e.g. index 0 becomes 1; an item not found
        // by indexOf, which uses equals, gives NO_POSITION.
        int position = mediaList.indexOf(data);
        return position < 0 ? RecyclerView.NO_POSITION : position + 1;
    }

    private View getInflatedLayout(int id, ViewGroup parent, boolean attachToRoot) {
        // Inflates with the parent's context; attachToRoot is false because RecyclerView attaches
        // the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(id, parent, attachToRoot);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a card.
        return position > 0 ? CARD : HEADER;
    }

}
