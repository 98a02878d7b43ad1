/*
 * Reacts to taps on support preferences and fills in their summaries. Tapping the registered entry
 * asks for confirmation and then unregisters the device. Registration data and settings are
 * cleared, OS hooks are resynced, tag deletion is handed to the data task, and the registration
 * screen starts in a new task while this activity finishes. The contact phone entry stays only
 * when some app can handle a dial intent. Feedback goes through an email intent, or a toast
 * appears when nothing can handle it.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.register.RegistrationActivity;
import com.zalvidor.psx.capture.core.OsHooks;
import com.zalvidor.psx.capture.core.comms.ServerActionsWrapper;
import com.zalvidor.psx.capture.core.comms.ServerSettingsWrapper;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.reporting.EmailFeedback;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings fragment providing options for contacting and interacting with embedded support tools
 */
public class SupportSettingsFragment extends AbstractSettingsFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupportSettingsFragment.class);

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_REGISTERED = "registered";
    private static final String PREF_KEY_CONTACT_PHONE = "contact_phone";
    private static final String PREF_KEY_SEND_FEEDBACK = "send_feedback";
    static final String PREF_KEY_SCREEN_SUPPORT = "pref_key_screen_support";

    private static final String SCHEME_TEL = "tel:";

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        // Matched keys start their action here, and every click is still passed to the superclass,
        // whose return value decides whether the tap counts as consumed.
        switch (preference.getKey()) {
            case KEY_REGISTERED:
                showRegistrationDialog();
                break;
            case PREF_KEY_CONTACT_PHONE:
                startActivity(getPhoneIntent());
                break;
            case PREF_KEY_SEND_FEEDBACK:
                sendFeedback();
                break;
            default:
                break;
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final PreferenceManager preferenceManager = getPreferenceManager();
        final Preference deviceIDPref = preferenceManager.findPreference(KEY_DEVICE_ID);
        // The device id is shown as summary text only; its key has no case in
        // onPreferenceTreeClick.
        deviceIDPref.setSummary(ServerSettingsWrapper.getDeviceId(getContext()));

        final Preference contactPhonePreference = preferenceManager.findPreference(PREF_KEY_CONTACT_PHONE);
        // The phone preference is removed from the screen when no activity resolves the dial
        // intent, so its click case is reachable only on devices that can dial.
        if (contactPhonePreference != null && getActivity() != null) {
            final Intent phoneIntent = getPhoneIntent();
            if (phoneIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // The number is formatted for the country of the default locale, so its grouping
                // follows the device's region setting.
                contactPhonePreference.setSummary(PhoneNumberUtils
                        .formatNumber(getString(R.string.support_phone_number), Locale.getDefault().getCountry()));
            } else {
                getPreferenceScreen().removePreference(contactPhonePreference);
            }
        }
    }

    @Override
    protected int getFragmentTitle() {
        return R.string.pref_title_support;
    }

    private void sendFeedback() {
        final Activity activity = getActivity();
        if (activity != null) {
            final Intent feedbackIntent = EmailFeedback.getFeedbackIntent(activity);
            // The intent is checked before starting it, so a device without a matching app shows a
            // short toast instead of starting an intent that nothing can handle.
            if (feedbackIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(feedbackIntent);
            } else {
                Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showRegistrationDialog() {
        if (getContext() == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.pref_register_dialog_title);
        builder.setMessage(R.string.pref_register_dialog_msg);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> unregisterDevice());
        builder.create().show();
    }

    private Intent getPhoneIntent() {
        // ACTION_DIAL opens a dialer with the number filled in and leaves placing the call to the
        // user.
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(SCHEME_TEL + getString(R.string.support_phone_number)));
        return intent;
    }

    private void unregisterDevice() {
        final Activity activity = getActivity();
        // Registration data and settings are cleared before syncHooks runs, so the hooks are set
        // from the cleared operational settings.
        ServerActionsWrapper.clearRegistrationData(getContext());
        CaptureDataProvider.getInstance(activity).clearSettings();
        OsHooks.syncHooks(requireContext().getApplicationContext());

        if (activity != null) {
            final CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(activity);
            // Tag deletion is handed to executeDataTask rather than run inline on this thread.
            dataProvider.executeDataTask(() -> dataProvider.getTagRepository().deleteAllTags());

            final Intent intent = new Intent(getActivity(), RegistrationActivity.class);
            // Start registration in a fresh task, clearing the back stack and keeping it out of recents
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);

            activity.finish();
        } else {
            LOGGER.warn("Unable to show re-registration screen as Activity is null.");
        }
    }
}
