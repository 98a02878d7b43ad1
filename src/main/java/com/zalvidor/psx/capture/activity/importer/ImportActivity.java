package com.zalvidor.psx.capture.activity.importer;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.ForceRegistrationActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the activity that orchestrates importing media into the capture app from other sources.
 * <p>
 * This activity can be launched by multiple different actions. When doing so the desired action
 * needs to be set accordingly.
 * <ul>
 *     <li>ACTION_RESUME can be used to resume a session where imported data was being reviewed</li>
 *     <li>ACTION_IMPORT_EXTERNAL imports the data from an intent</li>
 *     <li>ACTION_IMPORT_FILE_BROWSER immediately opens the file chooser</li>
 * </ul>
 *
 * This activity handles two basic scenarios.
 * <ul>
 *     <li>Sharing content from another app into the Capture app</li>
 *     <li>Using the Capture app's import feature to import selected files from a file chooser</li>
 * </ul>
 */
public class ImportActivity extends ForceRegistrationActivity implements ImportEventListener {
    /**
     * Compared with the launch intent's action in onCreate. Other apps share with ACTION_SEND or
     * ACTION_SEND_MULTIPLE instead.
     */
    public static final String ACTION_RESUME = "com.zalvidor.psx.capture.RESUME";
    public static final String ACTION_IMPORT_EXTERNAL = "com.zalvidor.psx.capture.IMPORT_EXTERNAL";
    public static final String ACTION_IMPORT_FILE_BROWSER = "com.zalvidor.psx.capture.IMPORT_FILE_BROWSER";
    /**
     * Launch intent extra and saved-state key for a created date in epoch milliseconds. The value
     * is applied only when it is above zero.
     */
    public static final String KEY_IMPORT_CREATED_DATE = "IMPORT_CREATED_DATE";

    /**
     * Matched in onActivityResult to recognise the file chooser's result.
     */
    private static final int FILE_SELECT_REQUEST = 0;

    private static final String KEY_HAS_HANDLED_LAUNCH_INTENT = "HAS_HANDLED_LAUNCH_INTENT";
    private static final String KEY_WAS_NOT_EMPTY = "HAD_MEDIA_AT_SOME_POINT";

    private static final Logger LOGGER = LoggerFactory.getLogger(ImportActivity.class);
    private ImportViewModel viewModel;
    private boolean isShareTo = false;
    /**
     * Saved across recreation so that a rotation neither re-imports the shared URIs nor reopens
     * the chooser.
     */
    private boolean hasHandledLaunchIntent = false;
    /**
     * -1 means no override was supplied.
     */
    private long createdDateOverride = -1;
    /**
     * Latches once the status has shown media. An empty status can then end the activity, but the
     * empty list seen at launch does not.
     */
    private boolean wasNotEmpty = false;

    public static Intent newInstance(Context context) {
        return new Intent(context, ImportActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_import_activity);

        // Import is disabled, so we shouldn't be opened.
        if(!CaptureDataProvider.getInstance(this).getOperationalSettingsRepository().getImportEnabled()) {
            sendResponse(RESULT_FORBIDDEN);
            // Returns before any intent handling, so nothing is imported while import is disabled.
            return;
        }

        Intent launchIntent = getIntent();
        // Starts from the launch intent. Saved state below replaces it with the value carried
        // across recreation.
        createdDateOverride = launchIntent.getLongExtra(KEY_IMPORT_CREATED_DATE, -1);

        if (savedInstanceState != null) {
            hasHandledLaunchIntent = savedInstanceState.getBoolean(KEY_HAS_HANDLED_LAUNCH_INTENT, false);
            wasNotEmpty = savedInstanceState.getBoolean(KEY_WAS_NOT_EMPTY, false);

            if (hasHandledLaunchIntent) {
                LOGGER.debug("ImportActivity restarting, ignoring previously handled import instructions.");
            }

            // Falls back to the launch-intent value when the key is absent.
            createdDateOverride = savedInstanceState.getLong(KEY_IMPORT_CREATED_DATE, createdDateOverride);
        }

        // The view model outlives configuration changes, so imports keep running across
        // recreation. The observer is registered before the launch intent is handled, so status
        // changes from that import reach onImportStatusChanged.
        viewModel = ViewModelProviders.of(this).get(ImportViewModel.class);
        viewModel.getStatus().observe(this, this::onImportStatusChanged);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (isShareTo) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_remove);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.import_media_title);

        if(launchIntent != null && getIntent().getAction() != null) {
            String action = launchIntent.getAction();

            LOGGER.info("ImportActivity started by {}", action);

            // Determine the desired action
            switch(action) {
                // Shares from other apps and the external-import action take the same path.
                case android.content.Intent.ACTION_SEND_MULTIPLE:
                case android.content.Intent.ACTION_SEND:
                case ImportActivity.ACTION_IMPORT_EXTERNAL:
                    isShareTo = true;
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_remove);

                    if (!hasHandledLaunchIntent) {
                        processFileUrisFromIntent(getIntent());
                        // Set after starting the import so that a recreated activity restores true
                        // and skips this branch.
                        hasHandledLaunchIntent = true;
                    } else {
                        LOGGER.debug("Skipping URI processing, already done for this activity.");
                    }
                    break;
                case ImportActivity.ACTION_IMPORT_FILE_BROWSER:
                    if (!hasHandledLaunchIntent) {
                        onRequestFileChooser();
                        hasHandledLaunchIntent = true;
                    } else {
                        LOGGER.debug("Skipping file chooser, already done for this activity.");
                    }
                        break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Asks before discarding while the view model still reports work. Otherwise it leaves at
        // once, still clearing any importing media.
        if (viewModel.isWorkToDo()) {
            showConfirmExitDialog();
        } else {
            cancelImportProcess();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_HAS_HANDLED_LAUNCH_INTENT, hasHandledLaunchIntent);
        outState.putBoolean(KEY_WAS_NOT_EMPTY, wasNotEmpty);
        outState.putLong(KEY_IMPORT_CREATED_DATE, createdDateOverride);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_SELECT_REQUEST:
                // Matching file select request
                // Both OK and cancel both provide appropriate triggers to import the
                // data if needed.
                if (resultCode == RESULT_OK) {
                    List<Uri> fileUris = new ArrayList<>();

                    // A single pick arrives in getData(). A multiple pick (EXTRA_ALLOW_MULTIPLE)
                    // arrives as ClipData, where items without a URI are skipped.
                    if (data.getData() != null) {
                        fileUris.add(data.getData());
                    } else if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        int size = clipData.getItemCount();

                        for (int i = 0; i < size; i++) {
                            ClipData.Item item = clipData.getItemAt(i);

                            if (item.getUri() != null) {
                                fileUris.add(item.getUri());
                            }
                        }
                    } else if (!viewModel.hasImportedMedia()) {
                        // No media data was provided and nothing has been imported yet
                        finish();
                    }

                    //Intent-based imports get various extra metadata fields.
                    //Since this is a pick from within the Capture app, we only include
                    //details on where the data came from.
                    Metadata details = new Metadata();
                    details.put(MetadataKey.IMPORT_METHOD, "SYSTEM_FILE_CHOOSER");
                    // The created-date override from the launch intent also applies to files
                    // picked here.
                    populateAdditionalIntentMetadata(details);
                    viewModel.importMediaFromUris(fileUris, details);
                } else if (resultCode == RESULT_CANCELED) {
                    // If media is already listed, cancelling the chooser keeps the review screen
                    // open.
                    if(viewModel.hasImportedMedia()) {
                        //Do nothing
                    } else {
                        // User backed out of the file chooser UI and has not imported something
                        // So we need to just exit
                        finish();
                    }
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback from the ImportReviewFragment that the
     * user wants to bring up the Android
     * file manager app.
     */
    @Override
    public void onRequestFileChooser() {
        Intent chooseFile;
        Intent intent;

        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        intent = Intent.createChooser(chooseFile, "Select files to import");
        startActivityForResult(intent, FILE_SELECT_REQUEST);
    }

    @Override
    public void onDisplayMessage(int messageTextStringId) {
        Snackbar.make(findViewById(R.id.import_root), messageTextStringId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onImportComplete() {
        finish();
    }

    /**
     * Opens the confirm exit dialog.
     */
    private void showConfirmExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
        builder.setPositiveButton(R.string.import_media_confirm_exit_confirm, (dialogInterface, i) -> {
            cancelImportProcess();
        });
        builder.setNegativeButton(R.string.import_media_confirm_exit_cancel, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setTitle(R.string.import_media_confirm_exit_title);
        builder.setMessage(R.string.import_media_confirm_exit_text);
        builder.show();
    }

    /**
     * Cancels the import process, removing in progress media, and exits the
     * activity.
     */
    private void cancelImportProcess() {
        // Removes media that is still importing before finishing, so abandoned items are not left
        // behind.
        viewModel.removeAllImportingMedia();
        finish();
    }

    /**
     * This looks into the given intent and attempts to determine an import
     * URI and start the import process from that.
     *
     * @param intent the intent that launched this activity
     */
    private void processFileUrisFromIntent(Intent intent) {
        String action = intent.getAction();
        List<Uri> importUris = null;

        Metadata details = new Metadata();
        // Stays UNKNOWN unless one of the send actions below replaces it. Metadata is only used
        // when URIs were found.
        details.put(MetadataKey.IMPORT_METHOD, "UNKNOWN");

        // getReferrer() may be null. getCallingActivity() and getCallingPackage() are non-null
        // only when the caller used startActivityForResult.
        Uri referrer = getReferrer();
        if(referrer != null) {
            details.put(MetadataKey.IMPORT_SOURCE_REFERRER, referrer.toString());
        }
        details.put(MetadataKey.IMPORT_SOURCE_INTENT_ACTION, intent.getAction());
        details.put(MetadataKey.IMPORT_SOURCE_INTENT_MIMETYPE, intent.getType());
        details.put(MetadataKey.IMPORT_SOURCE_INTENT_EXTRAS, getIntentExtraString(intent));
        if(getCallingActivity() != null) {
            details.put(MetadataKey.IMPORT_SOURCE_CALLING_ACTIVITY, getCallingActivity().flattenToString());
        }
        details.put(MetadataKey.IMPORT_SOURCE_CALLING_PACKAGE, getCallingPackage());

        // IMPORT_EXTERNAL carries its files in EXTRA_STREAM as the shares do: one URI, or a list.
        boolean external = ACTION_IMPORT_EXTERNAL.equals(action);
        if (Intent.ACTION_SEND.equals(action) || external && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            // ACTION_SEND carries one URI in EXTRA_STREAM. It is added to the list even when the
            // extra is absent.
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            importUris = new ArrayList<>();
            importUris.add(uri);
            details.put(MetadataKey.IMPORT_METHOD, "SHARED_FROM_APP");
        } else if (android.content.Intent.ACTION_SEND_MULTIPLE.equals(action) || external) {
            // Null when the extra is missing, and then nothing is imported.
            importUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            details.put(MetadataKey.IMPORT_METHOD, "SHARED_FROM_APP");
        }

        // Determine if we have a URI to import.
        if (importUris != null) {
            populateAdditionalIntentMetadata(details);
            viewModel.importMediaFromUris(importUris, details);
        }
    }

    /**
     * Null statuses are ignored. After media has appeared once, an empty status finishes the
     * activity, for example when the user removes the last card.
     */
    private void onImportStatusChanged(ImportListHeaderViewModel status) {
        if (status != null) {
            if (!status.isEmpty()) {
                wasNotEmpty = true;
            } else {
                if (wasNotEmpty) {
                    LOGGER.debug("Ending ImportActivity as nothing to do.");
                    finish();
                }
            }
        }
    }

    private void populateAdditionalIntentMetadata(Metadata metadata) {
        //IMPORT_CREATED_DATE from the launch intent overrides the created date.
        if (createdDateOverride > 0) {
            metadata.put(MetadataKey.IMPORT_CREATED_DATE, new Date(createdDateOverride));
        }
    }

    /**
     * Dumps all extras except EXTRA_STREAM to JSON for the import metadata. The streamed URIs are
     * imported separately. Returns null when the intent has no extras.
     */
    private String getIntentExtraString(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            Map<String, Object> copy = new HashMap<>();

            for(String key : bundle.keySet()) {
                //Exclude the stream extra.
                if(!Intent.EXTRA_STREAM.equals(key)) {
                    copy.put(key, bundle.get(key));
                }
            }

            return new Gson().toJson(copy);
        } else {
            return null;
        }
    }
}
