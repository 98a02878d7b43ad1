/*
 * Shows media thumbnails in a grid whose column count follows the screen's physical size and
 * orientation, with header rows spanning the full width. Edit mode and selection live in
 * GallerySelectionViewModel; its LiveData drives the adapter and toolbar title, while clicks and
 * long presses write back into it. Subclasses supply the header menu controller and push item
 * lists through onGalleryDataChanged, which switches between the grid and the empty view. onCreate
 * must run before onViewCreated, since the adapter, view model and column settings it sets are
 * read there.
 */
package com.zalvidor.psx.capture.activity.gallery;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryAdapter;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryAdapterListener;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryHeaderMenuController;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryItemModel;
import com.zalvidor.psx.capture.data.summary.MediaSummary;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract representation of the Gallery Fragment containing the RecyclerView Adapter to assist
 * in displaying the thumbnails of the different media. This abstraction includes toggling
 * between the empty grid view and the image view, and much more of the layout display stuff.
 */
@SuppressWarnings("PMD.AccessorClassGeneration")
abstract class AbstractGalleryFragment extends Fragment implements GalleryAdapterListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractGalleryFragment.class);

    /* VIEWS */
    private View mEmptyView;
    private RecyclerView mRecyclerView;

    private GalleryAdapter mAdapter;
    /**
     * Scoped to this fragment, so edit mode and the selected IDs survive configuration changes
     * together with it.
     */
    private GallerySelectionViewModel selectionViewModel;

    /* MEMBERS */
    private float columnsPerInch;
    /**
     * Lower bound on the grid's span count, read from an integer resource.
     */
    private int minNumberColumns;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The columns-per-inch value is read as a plain float through TypedValue, with resource
        // references resolved, rather than as a scaled dimension.
        TypedValue colsPerInchValue = new TypedValue();
        getResources().getValue(R.dimen.gallery_columns_per_inch, colsPerInchValue, true);
        columnsPerInch = colsPerInchValue.getFloat();
        minNumberColumns = getResources().getInteger(R.integer.gallery_min_num_columns);

        mAdapter = new GalleryAdapter(this, getMenuProvider());

        selectionViewModel = ViewModelProviders.of(this).get(GallerySelectionViewModel.class);
        // Observed with the fragment as lifecycle owner, so values are delivered once the fragment
        // is started and keep arriving across view recreation.
        selectionViewModel.isEditMode().observe(this, this::onEditModeChanged);
        selectionViewModel.getSelectedIds().observe(this, this::onSelectionChanged);
    }

    @Override
    public void onViewCreated(
            @NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyView = view.findViewById(R.id.grid_empty);

        mRecyclerView = view.findViewById(R.id.media_gallery);
        mRecyclerView.setHasFixedSize(true);
        // The initial span count comes from the same calculation used on configuration changes.
        GridLayoutManager layoutManager =
                new GridLayoutManager(getContext(), getMinNumColumns());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take a whole row and every other item takes one cell; with 4 columns
                // a header spans 4.
                return mAdapter.isHeaderAtPosition(position) ? getMinNumColumns() : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Disable change animation.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setChangeDuration(0);
        }

        // Pushes the current state explicitly so the adapter and toolbar match the view model
        // before the first LiveData delivery.
        onEditModeChanged(isEditModeEnabled());
        onSelectionChanged(getSelection());

        if (getActivity() != null) {
            Toolbar mToolbar = getActivity().findViewById(R.id.toolbar);

            if (mToolbar != null) {
                AppBarLayout.LayoutParams toolbarLayoutParams =
                        (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                // Lets the toolbar scroll away with the grid and reappear as soon as the user
                // scrolls back up.
                toolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            }
        }

        refreshToolbar(isEditModeEnabled(), getSelection().size());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LOGGER.debug("onConfigChanged");
        GridLayoutManager layoutManager =
                (GridLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Recomputes the column count for the new orientation; the span lookup calls
            // getMinNumColumns too, so headers keep spanning the full row.
            layoutManager.setSpanCount(getMinNumColumns());
        }
    }

    @Override
    public void onMediaClicked(MediaSummary capture, ImageView thumbnail) {
        // Outside edit mode a tap changes nothing here; inside it, the tap toggles the item's
        // membership in the selection.
        if (isEditModeEnabled()) {
            if (getSelection().contains(capture.mediaId)) {
                selectionViewModel.removeFromSelection(capture.mediaId);
            } else {
                selectionViewModel.addToSelection(capture.mediaId);
            }
        }
    }

    @Override
    public boolean onMediaLongPress(MediaSummary capture, ImageView thumbnail) {
        // A long press enters edit mode and selects the item, returning true to consume the event;
        // in edit mode it returns false and leaves the event unconsumed.
        if (!mAdapter.isEditModeEnabled()) {
            selectionViewModel.setEditMode(true);
            selectionViewModel.addToSelection(capture.mediaId);

            return true;
        }

        return false;
    }

    /**
     * Counts every adapter item, headers included.
     */
    boolean isEmpty() {
        return mAdapter.getItemCount() == 0;
    }

    boolean isEditModeEnabled() {
        return selectionViewModel.isEditMode().getValue();
    }

    Set<String> getSelection() {
        return selectionViewModel.getSelectedIds().getValue();
    }

    final void setEditModeEnabled(boolean enabled) {
        selectionViewModel.setEditMode(enabled);
    }

    final void addToSelection(Collection<String> ids) {
        // The collection is copied into an array to fit the view model's varargs method.
        selectionViewModel.addToSelection(ids.toArray(new String[0]));
    }

    void showUploadFragment() {
        // Turn off edit mode before switching to upload queue.
        setEditModeEnabled(false);

        FragmentActivity activity = getActivity();

        // Only a GalleryActivity host switches to the upload queue; any other host leaves the
        // current fragment in place.
        if (activity instanceof GalleryActivity) {
            ((GalleryActivity) activity).showUploadQueue();
        }
    }

    void onGalleryDataChanged(List<GalleryItemModel> models) {
        // An empty list hides the grid and shows the empty view; the adapter still receives the
        // list either way.
        if (models.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        mAdapter.setData(models);
        refreshToolbar();
    }

    /**
     * Reached both from the view model observer and directly from onViewCreated.
     */
    void onEditModeChanged(boolean editMode) {
        mAdapter.setEditModeEnabled(editMode);
        refreshToolbar(editMode, getSelection().size());
    }

    void onSelectionChanged(Set<String> selection) {
        mAdapter.setSelection(selection);
        refreshToolbar(isEditModeEnabled(), selection.size());
    }

    /**
     * Calculates the minimum number of columns for the current screen orientation.
     *
     * @return The minimum number of grid columns. In portrait, the number of columns
     *      is the width of the device in inches * columns per inch.
     */
    private int getMinNumColumns() {
        Resources resources = getResources();

        boolean orientationLandscape =
                resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        DisplayMetrics display = resources.getDisplayMetrics();
        // Physical size in inches on each axis is pixels divided by that axis's dots per inch.
        float widthInches = display.widthPixels / display.xdpi;
        float heightInches = display.heightPixels / display.ydpi;

        // Example: 2.0 columns per inch on a 2.5 by 5 inch screen gives 5 columns in portrait,
        // using the shorter side, and 10 in landscape, using the longer side.
        float numberOfColumns = columnsPerInch *
                (orientationLandscape ? Math.max(widthInches, heightInches)
                    : Math.min(widthInches, heightInches));

        // The cast truncates, so 4.9 becomes 4, and the result is then raised to the resource
        // minimum if smaller.
        return Math.max(minNumberColumns, (int) numberOfColumns);
    }

    void refreshToolbar() {
        refreshToolbar(isEditModeEnabled(), getSelection().size());
    }

    /**
     * Returns quietly when there is no activity or action bar; only edit mode changes the bar
     * here, so leaving edit mode does not restore the title in this method.
     */
    void refreshToolbar(boolean editMode, int selectedItems) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity == null) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        if (editMode) {
            actionBar.show();
            // With zero items selected the prompt string is used; otherwise the count is formatted
            // into the selected-items string.
            String title = selectedItems > 0
                    ? getResources().getString(R.string.toolbar_selected_items, selectedItems)
                    : getResources().getString(R.string.toolbar_select_items);
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_remove);
        }
    }

    /**
     * Called from onCreate to build the adapter, so subclasses must be able to return it before
     * their view exists.
     */
    abstract GalleryHeaderMenuController getMenuProvider();
}
