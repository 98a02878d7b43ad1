package com.zalvidor.psx.capture.activity.capture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import android.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.ForceRegistrationActivity;
import com.zalvidor.psx.capture.activity.capture.adapter.IncidentSelectionAdapter;
import com.zalvidor.psx.capture.activity.capture.adapter.IncidentSelectionModel;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.ui.dialog.incidentname.IncidentNameDialog;
import com.zalvidor.psx.capture.util.PermissionCheck;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that controls the capture session.
 *
 * <p>
 * The CaptureActivity accepts the following arguments via the launch intent extras, or the saved state if there
 * are no extras:
 * <ul>
 * <li>{@link #KEY_CAPTURE_TYPE String optional} : The media type to capture (a value of {@link MediaType})</li>
 * <li>{@link #KEY_ALLOW_MULTI boolean optional} : Should multiple captures be allowed</li>
 * <li>{@link #KEY_UPLOAD_IMMEDIATE boolean optional} : Should captures be uploaded immediately after capture</li>
 * <li>{@link #KEY_ADDITIONAL_DATA String optional} : Additional JSON metadata to include with the captures</li>
 * <li>{@link #KEY_INCIDENTS String optional array} : Incident IDs to use as the capture target.</li>
 * <li>{@link #KEY_INCIDENT String optional} : A single incident ID to use as the capture target.</li>
 * <li>{@link #KEY_ALLOW_CHANGE_INCIDENT boolean optional} : Should choosing the capture incident be allowed, the default
 * is true if the activity was launched as the main activity and false otherwise. This can be overridden using
 * this option.</li>
 * </ul>
 * If allow multi capture is false then the activity will automatically finish after a single capture.
 * </p>
 *
 * <p>
 * The activity will return a list of captures IDs produced during the session when it exits,
 * identified by the extra label {@link #KEY_CAPTURE_IDS}.
 * </p>
 */
public class CaptureActivity extends ForceRegistrationActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(CaptureActivity.class);

    private static final String FRAGMENT_TAG_CAPTURE = "fragment_capture";
    private static final int PERMISSION_CRITICAL_INT = 1;

    protected CaptureViewModel viewModel;

    private CaptureFragment fragment;
    private IncidentSelectionAdapter incidentsAdaptor;
    private ListView incidentsListView;
    private List<IncidentSelectionModel> listViewData;

    private TextView overlayCurrentIncident;
    private TextView toolbarCurrentIncident;

    private IncidentSelectionModel createIncident;

    private boolean isInAppMode;
    private boolean isInCaptureOnlyMode;

    //
    // Options that can be set when calling the capture activity
    //

    // Bundle argument: Media type to capture.
    private static final String KEY_CAPTURE_TYPE = "capture_type";

    // Bundle argument: Single incident ID to use as the capture target.
    @Deprecated
    private static final String KEY_INCIDENT = "incident";

    // Bundle argument: Incident IDs to use as the capture target.
    private static final String KEY_INCIDENTS = "incidents";

    // Bundle argument: Override the allow change incident to the provided value.
    private static final String KEY_ALLOW_CHANGE_INCIDENT = "allow_change_incident";

    // Bundle argument: JSON object with additional metadata for the captures.
    @Deprecated
    private static final String KEY_ADDITIONAL_DATA = "additional_data";

    // Bundle argument: Allow multiple captures in one session.
    private static final String KEY_ALLOW_MULTI = "allow_multi_captures";

    // Bundle argument: Upload media immediately when captured
    private static final String KEY_UPLOAD_IMMEDIATE = "upload_immediately";

    // Bundle argument: Arraylist<String> containing the media IDs
    private static final String KEY_CAPTURE_IDS = "capture_ids";

    @Override
    @SuppressWarnings({"checkstyle:MagicNumber", "PMD.AvoidInstantiatingObjectsInLoops"})
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // Get the view model
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(CaptureViewModel.class);
        }

        // Obtain the launch intent and find the provided arguments if any,
        // falling back to the saved state
        Intent intent = getIntent();
        // Launch extras win over saved state. The saved bundle is used only when the intent
        // carries no extras. When neither exists an empty bundle stands in, so every option falls
        // back to its default.
        Bundle args = intent.getExtras();
        if (args == null) {
            args = savedInstanceState;
        }
        if (args == null) {
            args = new Bundle();
        }

        // Check whether the activity is running as the main app activity or as a secure capture mode
        this.isInAppMode = Intent.ACTION_MAIN.equals(intent.getAction());
        // Both flags are false for any other launch action. That leaves the incident locked by
        // default and keeps gallery and settings available.
        this.isInCaptureOnlyMode = "com.zalvidor.psx.capture.CAPTURE".equals(intent.getAction());

        // Set the media type if provided
        String captureType = args.getString(KEY_CAPTURE_TYPE);
        if (!TextUtils.isEmpty(captureType)) {
            // Matching is case-insensitive, since a lower-case name is upper-cased before valueOf.
            // Locale.ENGLISH keeps the upper-casing independent of the device language.
            captureType = captureType.toUpperCase(Locale.ENGLISH);
            try {
                MediaType mode = MediaType.valueOf(captureType);

                viewModel.setMediaType(mode);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Invalid CaptureType: {}", captureType);
                // Setup stops here, so no listeners, observers or capture fragment are created for
                // an invalid argument.
                sendResponse(RESULT_BAD_REQUEST, "Invalid value for capture_type");
                return;
            }
        }

        // Set the allow multi capture and upload immediate options
        viewModel.setAllowMultipleCaptures(args.getBoolean(KEY_ALLOW_MULTI, true));
        viewModel.setUploadImmediately(args.getBoolean(KEY_UPLOAD_IMMEDIATE, false));
        viewModel.setInSecureMode(this.isInCaptureOnlyMode);

        // Set additional data if provided
        String extraData = args.getString(KEY_ADDITIONAL_DATA);
        if (!TextUtils.isEmpty(extraData)) {
            try {
                // The value is parsed and re-serialised, so only a syntactically valid JSON object
                // is stored. A missing or empty value clears the additional data.
                JSONObject additionalData = new JSONObject(extraData);
                viewModel.setAdditionalData(additionalData.toString());
            } catch (JSONException e) {
                LOGGER.error("Failed to parse embedded additional metadata json: {}", extraData);
                sendResponse(RESULT_BAD_REQUEST, "Invalid value for additional_data");
                return;
            }
        } else {
            viewModel.setAdditionalData(null);
        }

        // If the user specifies that only a specific incident is allowed
        // then instruct the captured data manager to use this as the capture folder
        String incidentName;

        // Fetch the arguments specifying the incident (can be null)
        String singleIncident = args.getString(KEY_INCIDENT);
        ArrayList<String> allowedIncidents = args.getStringArrayList(KEY_INCIDENTS);

        // And process them to get the valid list of IDs to use.
        try {
            // Both incident arguments are merged into one comma-separated name;
            // processIncidentArgs rejects IDs containing a comma.
            incidentName = processIncidentArgs(singleIncident, allowedIncidents);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Error while parsing incident args", e);
            sendResponse(RESULT_BAD_REQUEST, e.getMessage());
            return;
        }

        // If incident IDs were provided then set them as the capture folder.
        // Otherwise in capture only mode clear the current incident.
        if (!TextUtils.isEmpty(incidentName)) {
            viewModel.setCurrentIncidentByName(incidentName);
        } else if (this.isInCaptureOnlyMode) {
            viewModel.setCurrentIncidentByName(null);
        }

        // The incident can be changed if the user manually opened the app,
        // unless the open arguments specify if this is allowed.
        boolean allowIncidentChange = args.getBoolean(KEY_ALLOW_CHANGE_INCIDENT, this.isInAppMode);
        viewModel.setIncidentLocked(!allowIncidentChange);

        // Setup the data source, adapter and listener for the drop down which allows
        // selection of the capture folder.
        listViewData = new ArrayList<>();
        incidentsAdaptor = new IncidentSelectionAdapter(this, android.R.layout.simple_list_item_1, listViewData);
        incidentsListView = findViewById(R.id.incidentListOverlay);
        incidentsListView.setAdapter(incidentsAdaptor);
        // The position indexes listViewData, whose position 0 is always the create-incident entry.
        incidentsListView.setOnItemClickListener((adapterView, view, position, id) -> onMenuOption(adapterView, position));

        // Obtain the toolbar elements
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarCurrentIncident = findViewById(R.id.toolbarCurrentIncident);
        overlayCurrentIncident = findViewById(R.id.overlayCurrentIncident);

        // Both observers follow this activity's lifecycle. updateIncidentList refills the list and
        // then refreshes the title.
        viewModel.getIncidents().observe(this, this::updateIncidentList);
        viewModel.getCurrentIncident().observe(this, this::updateCurrentIncident);

        // Set the click listeners for the title bar if the user can change incident
        if (viewModel.isIncidentLocked()) {
            // If the user can not select the capture folder then remove
            // the drop down arrow in the menu and make the title unclickable.
            toolbarCurrentIncident.setCompoundDrawables(null, null, null, null);
            toolbarCurrentIncident.setClickable(false);
            toolbar.setClickable(false);

            // Set the initial title if not allowed to change incident.
            updateCurrentIncident(viewModel.getCurrentIncident().getValue());
        } else {
            toolbarCurrentIncident.setOnClickListener(view -> dropDownList());
            overlayCurrentIncident.setOnClickListener(view -> dropUpList());
        }

        setActionBar(toolbar);
        updateActionBarHome();

        // Update the display arrow when there are back stack changes
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateActionBarHome);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ROTATION_ANIMATION_SEAMLESS is only available from API level 26
            p.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
        } else {
            p.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
        }
        // getAttributes returns the window's parameters, and the change takes effect only once
        // they are set back.
        window.setAttributes(p);

        //
        // Initialise the capture fragment
        //
        fragment = (CaptureFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAPTURE);
        // On recreation the fragment manager has already restored the fragment under this tag.
        // Reusing it keeps its saved camera state instead of replacing it with a fresh one.
        if (fragment == null) {
            fragment = new CaptureFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.contentPanel, fragment, FRAGMENT_TAG_CAPTURE);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permissions are checked on every resume, so returning from the settings screen
        // re-requests anything still missing.
        if (isRegistered()) {
            checkPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        // Hide the overlay if it is open
        View toolbarCurrentIncident = findViewById(R.id.toolbarCurrentIncident);
        View incidentSelectorOverlay = findViewById(R.id.incidentSelectorOverlay);
        // A hidden title with a visible overlay is the open state set by dropDownList. Back closes
        // the overlay first, then pops a back stack entry, and only then ends the session.
        if (toolbarCurrentIncident != null && toolbarCurrentIncident.getVisibility() == View.INVISIBLE
            && incidentSelectorOverlay != null && incidentSelectorOverlay.getVisibility() == View.VISIBLE) {
            dropUpList();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Return all the captures in this session
            Intent intent = new Intent();
            // The IDs are copied into an ArrayList as putStringArrayListExtra requires, and
            // returned under KEY_CAPTURE_IDS with RESULT_OK.
            intent.putStringArrayListExtra(KEY_CAPTURE_IDS, new ArrayList<>(viewModel.getSessionCaptures()));
            sendResponse(Activity.RESULT_OK, intent);
        }
    }

    @Override
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first denied permission is acted on, so at most one dialog is shown per result.
        // An empty result shows no dialog. If the system would still show a rationale, the user
        // gets a retry dialog; otherwise the user is sent to the app settings.
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    makePermissionDialog(true);
                } else {
                    makePermissionDialog(false);
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        LOGGER.debug("Option item selected: {}", item.getTitle());

        // The home arrow pops one back stack entry. With an empty stack the item falls through to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    private void dropDownList() {
        View toolbarCurrentIncident = findViewById(R.id.toolbarCurrentIncident);
        View incidentSelectorOverlay = findViewById(R.id.incidentSelectorOverlay);
        View incidentListOverlay = findViewById(R.id.incidentListOverlay);

        // Hiding the title while showing the overlay marks the list as open, and onBackPressed
        // tests this pair. The list background alpha is 190 of 255, about 75% opaque.
        toolbarCurrentIncident.setVisibility(View.INVISIBLE);
        incidentSelectorOverlay.setVisibility(View.VISIBLE);
        incidentListOverlay.setVisibility(View.VISIBLE);

        //set the alpha (to background)
        incidentListOverlay.getBackground().setAlpha(190);
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        incidentListOverlay.startAnimation(slideDown);
    }

    private void dropUpList() {
        View toolbarCurrentIncident = findViewById(R.id.toolbarCurrentIncident);
        View incidentSelectorOverlay = findViewById(R.id.incidentSelectorOverlay);
        View incidentListOverlay = findViewById(R.id.incidentListOverlay);
        // Reverses dropDownList, restoring the closed state that onBackPressed expects.
        toolbarCurrentIncident.setVisibility(View.VISIBLE);
        incidentSelectorOverlay.setVisibility(View.INVISIBLE);
        incidentListOverlay.setVisibility(View.INVISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        incidentListOverlay.startAnimation(slideUp);
    }

    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private void onMenuOption(AdapterView<?> adapterView, int position) {
        // Rebuilt on each click only to obtain the create entry's text for comparison.
        createIncident = new IncidentSelectionModel(this.getResources().getString(R.string.incident_create_title),
            this.getResources().getDrawable(R.drawable.ic_add_white_24dp, null));

        // An incident row selects that incident. A non-incident row whose label matches the create
        // entry opens the name dialog with an empty initial name.
        IncidentSelectionModel selection = (IncidentSelectionModel) adapterView.getItemAtPosition(position);
        if (selection.isIncident) {
            viewModel.setCurrentIncident(selection.incidentId);
        } else if (selection.label.equals(createIncident.toString())) {
            IncidentNameDialog.newInstance("").show(getSupportFragmentManager(), "IncidentNameDialog");
        }
    }

    private void updateActionBarHome() {
        ActionBar actionBar = getActionBar();
        // Mirrors onOptionsItemSelected: the up arrow shows only while there is a back stack entry
        // to pop. Nothing happens without an action bar.
        if (actionBar != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    private void checkPermissions() {
        // Requests only the missing permissions; the result arrives in onRequestPermissionsResult.
        if (!PermissionCheck.hasCriticalPermissions(this)) {
            LOGGER.info("Missing critical permissions");
            ActivityCompat.requestPermissions(this,
                PermissionCheck.getMissingPermissions(this), PERMISSION_CRITICAL_INT);
        }
    }

    private void makePermissionDialog(boolean shouldExplain) {
        // The dialog is not cancelable, so the user must pick. "No" finishes the activity, and the
        // positive button either requests again or opens this app's settings page.
        DialogInterface.OnClickListener cancel = (dialog, which) -> {
            dialog.dismiss();
            finish();
        };
        DialogInterface.OnClickListener retry = (dialog, which) -> {
            dialog.dismiss();
            checkPermissions();
        };
        DialogInterface.OnClickListener settings = (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
            // onResume re-checks permissions when the user returns from settings.
            startActivityForResult(intent, 0);
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setNegativeButton("No", cancel);

        if (shouldExplain) {
            dialogBuilder.setMessage(R.string.permissions_fully_functional);
            dialogBuilder.setPositiveButton("Okay", retry);
            dialogBuilder.create().show();
        } else {
            dialogBuilder.setMessage(R.string.permissions_settings);
            dialogBuilder.setPositiveButton(R.string.dialog_button_settings, settings);
            dialogBuilder.create().show();
        }
    }

    private void updateCurrentIncident(String currentIncident) {
        // Position 0 is always the create-incident entry added by updateIncidentList, so only a
        // position above 0 names an incident.
        int index = incidentsAdaptor.getSelectionById(currentIncident);

        if (index > 0) {
            IncidentSelectionModel selection = incidentsAdaptor.getItem(index);
            String name = selection.label;
            // Highlight current selection in list and update title
            incidentsListView.setSelection(index);
            toolbarCurrentIncident.setText(name);
            overlayCurrentIncident.setText(name);
            if (incidentsListView != null) {
                // Selecting a known incident also closes the drop-down list.
                incidentsListView.setVisibility(View.INVISIBLE);
                dropUpList();
            }
        } else {
            //Revert to default list if the pre-selected incident ID is not found
            incidentsListView.setAdapter(incidentsAdaptor);
            toolbarCurrentIncident.setText(getString(R.string.incident_unnamed));
            overlayCurrentIncident.setText(getString(R.string.incident_unnamed));
        }
    }

    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    private void updateIncidentList(List<IncidentSummary> incidents) {
        // The list is rebuilt from scratch on each update, with the create entry always first.
        listViewData.clear();
        listViewData.add(new IncidentSelectionModel(this.getResources().getString(R.string.incident_create_title),
            this.getResources().getDrawable(R.drawable.ic_add_white_24dp, null)));
        for (IncidentSummary summary : incidents) {
            listViewData.add(new IncidentSelectionModel(summary));
        }

        // Refresh the title and selection for the current incident
        updateCurrentIncident(viewModel.getCurrentIncident().getValue());
        incidentsAdaptor.notifyDataSetChanged();
    }

    @SuppressWarnings("checkstyle:JavaNCSS")
    private String processIncidentArgs(String singleIncident, List<String> allowedIncidents) {
        // LinkedHashSet drops duplicates while keeping first-seen order, with the single incident
        // first. Blank IDs are skipped after trimming, and a comma is rejected because it is the
        // join separator. For example, single " A " with list ["B", " A", "  "] gives "A,B".
        // Returns null when no ID remains.
        Set<String> knownIncidentIds = new LinkedHashSet<>();

        if (singleIncident != null) {
            String trimmed = singleIncident.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                if (trimmed.contains(",")) {
                    throw new IllegalArgumentException("Comma is not a valid character in incident IDs.");
                }

                knownIncidentIds.add(trimmed);
            }
        }

        // Build a new list of allowed incidents from the provided allowed args. Each ID is trimmed before it is
        // added to the list. If the trimmed string is empty then the ID is discarded.
        if (allowedIncidents != null) {
            for (String incidentId : allowedIncidents) {
                String trimmed = incidentId.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    if (trimmed.contains(",")) {
                        throw new IllegalArgumentException("Comma is not a valid character in incident IDs.");
                    }

                    knownIncidentIds.add(trimmed);
                }
            }
        }

        // Join the collected IDs into a comma separated incident name.
        if (!knownIncidentIds.isEmpty()) {
            return TextUtils.join(",", knownIncidentIds);
        }

        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act as the shutter. A repeat count of 0 means holding the key fires only
        // once, and the returned value decides whether the key is consumed.
        if (fragment != null && event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            LOGGER.debug("Camera keypress: {}", event);
            return fragment.onCameraButtonPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
