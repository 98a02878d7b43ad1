/*
 * Shows the gallery's ready media grouped by incident, with a toolbar menu, per-incident header
 * menus and an upload summary bar. onCreate configures a fragment-scoped GalleryContentsViewModel
 * for READY media, empty incidents included, and observes its combined gallery list. It also
 * obtains a GalleryViewModel, activity-scoped when an activity is attached, which marks media for
 * upload and sets the default incident. Toolbar items and header callbacks from
 * GalleryDisplayHeaderMenuController turn live lists of media IDs into uploads, tag edits or
 * selections. Edit mode decides which toolbar items show and what a media click does.
 */
package com.zalvidor.psx.capture.activity.gallery;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryHeaderMenuController;
import com.zalvidor.psx.capture.activity.importer.ImportActivity;
import com.zalvidor.psx.capture.core.FeatureAvailabilityChecker;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.ui.dialog.incidentname.IncidentNameDialog;
import com.zalvidor.psx.capture.ui.dialog.movemedia.MoveMediaDialog;
import com.zalvidor.psx.capture.upload.OverallUploadProgressLiveData;
import com.zalvidor.psx.capture.upload.UploadApprovalLiveData;
import com.zalvidor.psx.capture.upload.UploadNotificationService;
import com.zalvidor.psx.capture.util.SingleObserver;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gallery fragment for viewing and interacting with multiple media items. For example, the gallery.
 */
public class GalleryDisplayFragment extends AbstractGalleryFragment implements GalleryDisplayHeaderMenuController.DisplayMenuListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalleryDisplayFragment.class);

    /** view model containing the gallery media and incidents contents */
    private GalleryContentsViewModel localViewModel;

    private MenuItem mNewIncidentMenu;
    private MenuItem mEditCaseIdMenu;
    private MenuItem mUploadMenuItem;
    private MenuItem mEditTagsMenu;
    private MenuItem mEditModeMenu;

    /** Upload summary header bar. */
    private UploadSummaryViewHolder uploadSummaryViewHolder;
    private GalleryViewModel viewModel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so it lives as long as the fragment and not the activity.
        localViewModel = ViewModelProviders.of(this).get(GalleryContentsViewModel.class);
        // configure must come before getGalleryObjects, which throws IllegalStateException
        // otherwise. An explicit READY state is passed because an empty state list would mean
        // MediaState.ACTIVE_STATES.
        localViewModel.configure(
                true,
                MediaState.READY);
        // Observed with the fragment as lifecycle owner, so the observer lasts until the fragment
        // itself is destroyed.
        localViewModel.getGalleryObjects().observe(this, this::onGalleryDataChanged);

        // The activity scope shares one GalleryViewModel with anything else in the same activity;
        // the fragment scope is only a fallback when no activity is attached.
        if(getActivity() != null)
        {
            viewModel = ViewModelProviders.of(getActivity()).get(GalleryViewModel.class);
        }
        else
        {
            viewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
        }

        // Header bar status updates.
        new UploadApprovalLiveData(getContext()).observe(this, uploadApproval -> uploadSummaryViewHolder.bindNetworkStatus(uploadApproval));
        // The holder is created in onViewCreated; LiveData delivers values only once this owner is
        // started, which comes after the view exists.
        new OverallUploadProgressLiveData(getContext()).observe(this, progress -> uploadSummaryViewHolder.bindProgress(progress));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view lifecycle owner stops delivery when the view is destroyed, so the holder bound
        // to that view is not updated after it is gone.
        viewModel.getUploadsSummary().observe(getViewLifecycleOwner(), summary ->
                uploadSummaryViewHolder.bindUploadData(summary));
    }

    /**
     * Inflates the view for this Fragment from the layout file.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_gallery_grid, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        uploadSummaryViewHolder = new UploadSummaryViewHolder(getContext(), view);
        uploadSummaryViewHolder.setOnClickListener(v -> showUploadFragment());
        // The emitted value is ignored; configureImportButton reads the feature flag again on
        // every change.
        viewModel.getImportEnabled().observe(getViewLifecycleOwner(), isEnabled -> {
            configureImportButton(view);
        });
    }

    // Create actions for each incident section.
    @Override
    GalleryHeaderMenuController getMenuProvider() {
        // Builds a new controller on each call, with this fragment as the listener for its header
        // callbacks.
        return new GalleryDisplayHeaderMenuController(getContext(), this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items added earlier, including any added by super, so only the
        // gallery_display_menu items remain.
        menu.clear();
        inflater.inflate(R.menu.gallery_display_menu, menu);
        mNewIncidentMenu = menu.findItem(R.id.menu_create_new_incident);
        mEditCaseIdMenu = menu.findItem(R.id.menu_edit_case_id);
        mUploadMenuItem = menu.findItem(R.id.menu_upload_multiple);
        mEditTagsMenu = menu.findItem(R.id.menu_edit_tags);
        mEditModeMenu = menu.findItem(R.id.menu_edit_mode);
        // Applies the current edit-mode visibility now that the item fields are set.
        refreshToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_create_new_incident) {
            showIncidentCreateDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_edit_case_id) {
            // The dialog is given the current selection before edit mode is switched off.
            showMoveSelectionDialog();
            setEditModeEnabled(false);
            return true;
        } else if (item.getItemId() == R.id.menu_upload_multiple) {
            if (isEditModeEnabled()) {
                // The selection is copied into a new list before edit mode is switched off.
                uploadMedia(new ArrayList<>(getSelection()));
                setEditModeEnabled(false);
            } else {
                // Uploads every media ID in the configured list, which holds only READY media.
                SingleObserver.observe(this, localViewModel.getAllMediaIds(), this::uploadMedia);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_edit_tags) {
            showEditTagsDialog(getSelection());
            setEditModeEnabled(false);
            return true;
        } else if (item.getItemId() == R.id.menu_edit_mode) {
            setEditModeEnabled(true);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // If the back arrow is pressed, behave like the back button.
            if (isEditModeEnabled()) {
                setEditModeEnabled(false);
            } else {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMediaClicked(MediaSummary mediaSummary, ImageView imageView) {
        // Outside edit mode a click opens the media info; in edit mode the superclass handles it.
        if (!isEditModeEnabled()) {
            showMediaInfo(mediaSummary, imageView);
        } else {
            super.onMediaClicked(mediaSummary, imageView);
        }
    }

    @Override
    public void onEditIncidentTags(String incidentId) {
        // The incident's IDs come from the READY-filtered media list, so media in other states are
        // left out.
        SingleObserver.observe(this, localViewModel.getMediaIdsForIncident(incidentId), this::showEditTagsDialog);
    }

    @Override
    public void onUploadIncident(String incidentId) {
        SingleObserver.observe(this, localViewModel.getMediaIdsForIncident(incidentId), this::uploadMedia);
    }

    @Override
    public void onRenameIncident(String incidentId, String incidentName) {
        showIncidentRenameDialog(incidentId, incidentName);
    }

    @Override
    public void onSelectIncident(String incidentId) {
        SingleObserver.observe(this, localViewModel.getMediaIdsForIncident(incidentId), this::addToSelection);
    }

    @Override
    public void onSetIncidentAsDefault(String incidentId) {
        viewModel.setDefaultIncident(incidentId);
    }

    @Override
    public void onDeleteEmptyIncident(String incidentId) {
        // The view model deletes on a data task, and only if the incident still has zero media;
        // otherwise it logs a warning.
        localViewModel.deleteEmptyIncident(incidentId);
    }

    @Override
    void refreshToolbar(boolean isEditMode, int numSelectedItems) {
        super.refreshToolbar(isEditMode, numSelectedItems);
        // Title and back arrow are set only outside edit mode.
        if (!isEditMode && getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.show();
                actionBar.setTitle(R.string.toolbar_media);
                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            }
        }
        // The fields stay null until onCreateOptionsMenu runs, and mNewIncidentMenu stands in for
        // all of them.
        if (mNewIncidentMenu != null) {
            try {
                mNewIncidentMenu.setVisible(!isEditMode);
                // Example: in edit mode with 0 selected, move, tags and upload are hidden; with 3
                // selected all three show. Outside edit mode, new incident, upload and edit mode
                // show.
                mEditCaseIdMenu.setVisible(isEditMode && numSelectedItems > 0);
                mEditTagsMenu.setVisible(isEditMode && numSelectedItems > 0);
                mUploadMenuItem.setVisible(!isEditMode || numSelectedItems > 0);
                mEditModeMenu.setVisible(!isEditMode);
            } catch (NullPointerException e) {
                LOGGER.warn("Menu not initialised.", e);
            }
        }
    }

    void showMediaInfo(MediaSummary mediaSummary, ImageView imageView) {
        // Media info needs GalleryActivity; in any other host the click does nothing.
        if (!(getActivity() instanceof GalleryActivity)) {
            return;
        }
        GalleryActivity galleryActivity = (GalleryActivity) getActivity();

        // With a multiple selection in edit mode, the whole selection is shown whichever item was
        // clicked.
        if (isEditModeEnabled() && !getSelection().isEmpty()) {
            // Show multiple media items if there is a multiple selection, regardless of which item was clicked.
            galleryActivity.showMediaInfo(new ArrayList<>(getSelection()), imageView);
        } else {
            galleryActivity.showMediaInfo(mediaSummary, imageView);
        }
    }

    // Mark the media for upload and start the upload service.
    private void uploadMedia(Collection<String> mediaIdList) {
        viewModel.markForUpload(mediaIdList);
        // Falls back to requireContext when no activity is attached, and that throws
        // IllegalStateException if there is no context either.
        UploadNotificationService.startUploads(getActivity() != null ? getActivity() : requireContext());
    }

    private void showIncidentCreateDialog() {
        // Create and rename use the same dialog tag.
        IncidentNameDialog.newInstance().show(getFragmentManager(), "IncidentNameDialog");
    }

    private void showIncidentRenameDialog(String incidentId, String incidentName) {
        IncidentNameDialog.newInstance(incidentId, incidentName).show(getFragmentManager(), "IncidentNameDialog");
    }

    private void showEditTagsDialog(Collection<String> mediaIds) {
        if (getActivity() instanceof GalleryActivity) {
            ((GalleryActivity) getActivity()).showTagEditor(mediaIds);
        }
    }

    private void showMoveSelectionDialog() {
        MoveMediaDialog.newInstance(getSelection()).show(getFragmentManager(), "MoveMediaDialog");
    }

    private void startImportProcess() {
        Intent intent = new Intent( requireContext(), ImportActivity.class);
        // The custom action tells ImportActivity to start in file browser mode.
        intent.setAction("com.zalvidor.psx.capture.IMPORT_FILE_BROWSER");
        startActivity(intent);
    }

    private void configureImportButton(View mainView)
    {
        FloatingActionButton button = mainView.findViewById(R.id.import_media_button);
        // Shown only when a context is present and the file import browser feature is enabled;
        // otherwise the button is removed from layout.
        if (getContext() != null && FeatureAvailabilityChecker.isFileImportBrowserEnabled(getContext())) {
            button.setOnClickListener(view -> startImportProcess());
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void configureDebugButton(View mainView) {
        FloatingActionButton debugButton = mainView.findViewById(R.id.debug_screen_button);
        Intent startIntent = new Intent();
        startIntent.setComponent(new ComponentName(getContext().getPackageName(),
                "com.zalvidor.psx.capture.activity.debug.DebugActivity"));
        // The debug button shows only if this package has an activity with that class name that
        // resolves.
        if (startIntent.resolveActivity(getContext().getPackageManager()) != null) {
            debugButton.setVisibility(View.VISIBLE);
            debugButton.setOnClickListener(view -> startActivity(startIntent));
        } else {
            debugButton.setVisibility(View.GONE);
            debugButton.setOnClickListener(null);
        }
    }

}
