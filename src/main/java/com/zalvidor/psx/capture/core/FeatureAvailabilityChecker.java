package com.zalvidor.psx.capture.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.zalvidor.psx.capture.data.CaptureDataProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the settings and installed handlers in order to disable features the current device will not be able to provide.
 */
public final class FeatureAvailabilityChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureAvailabilityChecker.class);

    /**
     * @param context any android {@link Context}
     * @return whether the file import feature should be enabled based on the settings
     */
    public static boolean isFileImportEnabled(final Context context) {
        final CaptureDataProvider provider = CaptureDataProvider.getInstance(context);
        return provider.getOperationalSettingsRepository().getImportEnabled();
    }

    /**
     * Performs a check to ensure the file import feature is enabled, and that there is an application capable of
     * handling the required file browser and media picker intent action.
     * @param context any android {@link Context}
     * @return true if all requirements met and the app should allow the operation to proceed
     */
    public static boolean isFileImportBrowserEnabled(Context context) {
        if (FeatureAvailabilityChecker.isFileImportEnabled(context)) {
            // The probe matches the picker request: any MIME type, openable content, multiple
            // selection.
            Intent deviceSupportsFileImport = new Intent(Intent.ACTION_GET_CONTENT);
            deviceSupportsFileImport.setType("*/*");
            deviceSupportsFileImport.addCategory(Intent.CATEGORY_OPENABLE);
            deviceSupportsFileImport.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            if (intentWillResolve(context, deviceSupportsFileImport)) {
                return true;
            } else {
                LOGGER.info("File import allowed, but OS reports nothing to handle it.");
            }
        } else {
            LOGGER.debug("File import is not permitted.");
        }
        return false;
    }

    /**
     * For a given intent, checks if there are any apps on the device capable of fulfilling it
     * @param testIntent the intent to check
     * @return true if the intent can be fulfilled
     */
    private static boolean intentWillResolve(Context context, Intent testIntent) {
        PackageManager pm = context.getPackageManager();

        // From Android 13 on, the query is skipped and the intent is always assumed to be handled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) { // S_V2 = 32, T = 33
            LOGGER.info("SDK >= 33. Assuming the intent will be handled.");
            return true;
        }

        List<ResolveInfo> apps = pm.queryIntentActivities(testIntent,0);

        // More than one match counts as resolvable even if one of them is a forwarder.
        if (apps.size() > 1) {
            return true; // There was more than one potential application.
        } else if (apps.isEmpty()) {
            return false; // There was no application.
        } else {
            // Check to see if the only activity is the forwarder.
            final String target = apps.get(0).activityInfo.targetActivity;
            final boolean isForwarder = target != null && target.endsWith("IntentForwarderActivity");

            return !isForwarder;
        }
    }
}
