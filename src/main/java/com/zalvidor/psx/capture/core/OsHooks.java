/*
 * Turns the ImportActivity manifest component on or off, so the OS offers the app as a share
 * target only when import is enabled in the operational settings. syncHooks reads that setting and
 * passes it to the component toggle, and isShareToEnabled reports the component's current state.
 */
package com.zalvidor.psx.capture.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zalvidor.psx.capture.activity.importer.ImportActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Various methods for configuring the OS to recognise Capture as a possible application to handle external request.
 * Managed through enablement of manifest components
 */
public class OsHooks {
    private static final Logger LOGGER = LoggerFactory.getLogger(OsHooks.class);

    /**
     * Canonical class name used as the component class, paired with the app's package name to
     * build the ComponentName.
     */
    private static final String TARGET = ImportActivity.class.getCanonicalName();

    public static void syncHooks(Context applicationContext) {
        CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(applicationContext);
        OperationalSettingsRepository operationalSettings = dataProvider.getOperationalSettingsRepository();

        setShareToEnabled(applicationContext, operationalSettings.getImportEnabled());
    }

    private static void setShareToEnabled(Context context, boolean enabled) {
        PackageManager captureApplicationPackageManager = context.getApplicationContext().getPackageManager();

        String myPackageName = context.getPackageName();
        ComponentName componentName = new ComponentName(myPackageName, TARGET);

        int requiredState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        int currentState = captureApplicationPackageManager.getComponentEnabledSetting(componentName);

        // The write is skipped when the state already matches, so repeated syncs make no package
        // manager change and log nothing.
        boolean alreadySet = requiredState == currentState;
        if (!alreadySet) {
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            captureApplicationPackageManager.setComponentEnabledSetting(componentName, requiredState, PackageManager.DONT_KILL_APP);
            LOGGER.info("Capture OS Hooks " + (enabled ? "Enabled" : "Disabled"));
        }
    }

    public static boolean isShareToEnabled(Context context) {
        PackageManager captureApplicationPackageManager = context.getApplicationContext().getPackageManager();

        String myPackageName = context.getPackageName();
        ComponentName componentName = new ComponentName(myPackageName, TARGET);

        int state = captureApplicationPackageManager.getComponentEnabledSetting(componentName);

        // Only an explicit enabled state counts; a component left at
        // COMPONENT_ENABLED_STATE_DEFAULT reports false here, whatever its manifest declares.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
