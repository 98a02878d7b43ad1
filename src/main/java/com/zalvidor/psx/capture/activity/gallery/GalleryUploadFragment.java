/*
 * Shows the media in the upload queue and drives the toolbar actions that pause, resume and remove
 * queued uploads. Gallery contents come from a fragment-scoped GalleryContentsViewModel limited to
 * MediaState.UPLOADING. The upload summary and approval come from a GalleryViewModel shared with
 * the host activity. Each change of summary or approval refreshes the toolbar, which sets menu
 * visibility from edit mode, selection count, idle state and approval. Incident header menus add
 * an incident's media ids to the selection.
 */
package com.zalvidor.psx.capture.activity.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryHeaderMenuController;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.summary.UploadsSummary;
import com.zalvidor.psx.capture.upload.UploadApproval;
import com.zalvidor.psx.capture.util.SingleObserver;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalleryUploadFragment extends AbstractGalleryFragment
        implements GalleryUploadHeaderMenuController.UploadMenuListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalleryUploadFragment.class);

    /**
     * Provides access to the data needed to update the display.
     */
    private GalleryContentsViewModel localViewModel;
    private GalleryViewModel viewModel;
    /**
     * The menu item for pausing uploading. Shown when uploading is allowed.
     */
    private MenuItem mPauseMenuItem;
    /**
     * The menu item for resuming uploading. Shown when uploading is paused by the user.
     */
    private MenuItem mResumeMenuItem;
    /**
     * The menu item for removing content from the upload queue. Shown outside edit mode, and in
     * edit mode when some items are selected.
     */
    private MenuItem mRemoveMenuItem;


    /**
     * The menu item for putting the gallery into edit mode.
     */
    private MenuItem mEditModeMenu;


    /**
     * The most recent upload summary.
     */
    private UploadsSummary uploadsSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment and limited to media in the UPLOADING state, and its gallery
        // objects feed onGalleryDataChanged.
        localViewModel = ViewModelProviders.of(this).get(GalleryContentsViewModel.class);
        localViewModel.configure(false, MediaState.UPLOADING);
        localViewModel.getGalleryObjects().observe(this, this::onGalleryDataChanged);

        // With the activity as owner, one GalleryViewModel is shared with the other gallery pages.
        // Without an activity, a fragment-scoped instance is created that shares no state, hence
        // the warning.
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(GalleryViewModel.class);
        } else {
            viewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
            LOGGER.warn("Failed to get the activity, wrong ViewModel in use!");
        }

        // Both streams end in a toolbar refresh, so menu visibility follows the queue size and the
        // upload approval.
        viewModel.getUploadsSummary().observe(this, this::onChangeUploadCount);
        viewModel.getUploadApproval().observe(this, this::onUploadApprovalChanged);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_gallery_queue, container, false);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first stops items from an earlier inflation or from the host from being
        // duplicated when this menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.gallery_upload_menu, menu);

        mRemoveMenuItem = menu.findItem(R.id.menu_queue_remove);
        mPauseMenuItem = menu.findItem(R.id.menu_queue_pause);
        mResumeMenuItem = menu.findItem(R.id.menu_queue_resume);
        mEditModeMenu = menu.findItem(R.id.menu_edit_mode);

        // The items exist only after inflation, so visibility is applied here as well as on each
        // data change.
        refreshToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.menu_queue_pause) {
            viewModel.setUploadsPausedByUser(true);
            return true;

        } else if (itemId == R.id.menu_queue_resume) {
            viewModel.setUploadsPausedByUser(false);
            return true;

        } else if (itemId == R.id.menu_edit_mode) {
            setEditModeEnabled(true);
            return true;

        } else if (itemId == R.id.menu_queue_remove) {
            // In edit mode only the selected ids are dequeued, and the selection is copied into a
            // new list before edit mode is left.
            if (isEditModeEnabled()) {
                ArrayList selection = new ArrayList<>(getSelection());
                viewModel.dequeueUploads(selection);
                setEditModeEnabled(false);
            } else {
                // Outside edit mode the whole queue is removed: every media id of this gallery is
                // read once and dequeued, and a null result is skipped.
                SingleObserver.observe(this, localViewModel.getAllMediaIds(), queueItems -> {
                    if (queueItems != null) {
                        viewModel.dequeueUploads(queueItems);
                    }
                });
                setEditModeEnabled(false);
            }

            return true;

        } else if (itemId == android.R.id.home) {
            // handle back button - if in selection mode, unselect items instead of backing out,
            // otherwise pass the back press on to the host activity
            if (isEditModeEnabled()) {
                setEditModeEnabled(false);
                return true;
            } else if (getActivity() != null) {
                getActivity().onBackPressed();
                return true;
            }
        }

        // Unhandled items, and home when there is no activity, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    GalleryHeaderMenuController getMenuProvider() {
        // Each call creates a new controller, with this fragment as the listener for its
        // select-incident action.
        return new GalleryUploadHeaderMenuController(getContext(), this);
    }

    @Override
    public void onSelectIncident(String incidentId) {
        // Reads the incident's media ids once and adds them all to the selection.
        SingleObserver.observe(this, localViewModel.getMediaIdsForIncident(incidentId), this::addToSelection);
    }

    @Override
    void refreshToolbar(boolean isEditMode, int numSelectedItems) {
        super.refreshToolbar(isEditMode, numSelectedItems);
        // Outside edit mode the action bar is forced visible with the queue title and a back
        // arrow. In edit mode it is left as the base class set it.
        if (!isEditMode && getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
                actionBar.setTitle(R.string.upload_queue_title);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            }
        }

        UploadApproval uploadApproval = viewModel.getUploadApproval().getValue();
        // The menu items are null until onCreateOptionsMenu runs, and approval and summary are
        // null until their first value, so visibility stays as inflated until all of them exist.
        // The four items are looked up together, so checking one covers the rest.
        if (mEditModeMenu != null && uploadApproval != null && uploadsSummary != null) {

            // If we've got no items to upload then hide all queue actions
            if (uploadsSummary.isIdle()) {
                mEditModeMenu.setVisible(false);
                mRemoveMenuItem.setVisible(false);

                mPauseMenuItem.setVisible(false);
                mResumeMenuItem.setVisible(false);
                return;
            }

            if (isEditMode) {
                mEditModeMenu.setVisible(false);
                // Remove is offered only when at least one item is picked, and pause and resume
                // are hidden while selecting.
                mRemoveMenuItem.setVisible(numSelectedItems > 0);

                mPauseMenuItem.setVisible(false);
                mResumeMenuItem.setVisible(false);

            } else {
                mEditModeMenu.setVisible(true);
                mRemoveMenuItem.setVisible(true);

                // Pause shows only for GRANTED and Resume only for PAUSED_BY_USER, and any other
                // approval hides both.
                mPauseMenuItem.setVisible(UploadApproval.GRANTED == uploadApproval);
                mResumeMenuItem.setVisible(UploadApproval.PAUSED_BY_USER == uploadApproval);
            }
        }
    }

    private void onChangeUploadCount(UploadsSummary summary) {
        // Kept for the toolbar refresh, which needs the latest summary to decide whether the queue
        // is idle.
        uploadsSummary = summary;
        refreshToolbar();
    }

    private void onUploadApprovalChanged(UploadApproval approval) {
        // The refresh reads the approval from the view model itself, so the argument is not used
        // here.
        refreshToolbar();
    }

}
