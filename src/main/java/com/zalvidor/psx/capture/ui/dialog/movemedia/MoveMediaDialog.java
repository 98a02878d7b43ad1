/*
 * Shows a dialog that moves a set of media, whose ids arrive in the fragment arguments, either to
 * an existing incident or to a newly created one. The incident list from MoveMediaViewModel fills
 * a radio group. The group holds a create option followed by one button per incident, and each
 * incident button is tagged with its incident id. Pressing Update with an incident selected moves
 * the media through the view model and dismisses the dialog. Pressing it with the create option
 * selected opens IncidentNameDialog as a child instead. onActivityResult then performs the same
 * move once it receives a created incident id.
 */
package com.zalvidor.psx.capture.ui.dialog.movemedia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.ui.dialog.incidentname.IncidentNameDialog;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoveMediaDialog extends DialogFragment {
    public static final Logger LOGGER = LoggerFactory.getLogger(MoveMediaDialog.class);
    /**
     * Arguments key for the string array of media ids written by newInstance and read in onCreate.
     */
    public static final String EXTRA_IDS = "id";

    /**
     * Stays null when the fragment has no arguments; onCreate and onActivityResult only log a
     * warning in that case.
     */
    private String[] mediaIds;
    private MoveMediaViewModel viewModel;

    /**
     * Assigned in onCreateDialog; populateRadioButtons returns early while it is still null.
     */
    private RadioGroup mRadioGroup;

    /**
     * Resolved once in onCreate: incidents that are not complete use the active color and complete
     * ones use the inactive color.
     */
    private int activeColor;
    private int inactiveColor;

    /**
     * The ids are copied into the arguments Bundle so that they are restored along with the
     * fragment when it is recreated.
     */
    public static MoveMediaDialog newInstance(Collection<String> mediaIds) {
        MoveMediaDialog dialog = new MoveMediaDialog();
        Bundle args = new Bundle();
        args.putStringArray(EXTRA_IDS, mediaIds.toArray(new String[0]));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeColor = getContext().getColor(R.color.capture_primary_text_color);
        inactiveColor = getContext().getColor(R.color.text_gray);

        // Scoped to this fragment, so the same view model instance outlives configuration changes.
        viewModel = ViewModelProviders.of(this).get(MoveMediaViewModel.class);
        // getAllIncidents returns a new LiveData on each call, so this observer and the one in
        // onCreateDialog are separate subscriptions that both call populateRadioButtons.
        viewModel.getAllIncidents().observe(this, this::populateRadioButtons);

        if (getArguments() != null) {
            this.mediaIds = getArguments().getStringArray(EXTRA_IDS);
        }

        // Missing ids are only logged; the dialog is still created and shown.
        if (mediaIds == null || mediaIds.length == 0) {
            LOGGER.warn("MoveMedia called with improper arguments, needs MediaIds.");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View content = View.inflate(getContext(), R.layout.dialog_set_case_number, null);
        mRadioGroup = content.findViewById(R.id.case_numbers);

        // populateRadioButtons clears the group before filling it, so deliveries from both
        // observers rebuild the buttons rather than stacking duplicates.
        viewModel.getAllIncidents().observe(this, this::populateRadioButtons);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setTitle(R.string.dialog_case_number_title);
        builder.setView(content);
        // A null listener here would let AlertDialog dismiss on any click; the real handler is
        // attached in the show listener so the dialog can stay open when nothing is selected or
        // while a new incident is being named.
        builder.setPositiveButton(R.string.dialog_update, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        // getButton only returns the button once the dialog has been shown, which is why the click
        // handler is wired here.
        dialog.setOnShowListener(dialogInterface -> {
            final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(v -> {
                onSubmitButtonPressed();
            });
        });

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a warning; processing continues with whatever mediaIds holds.
        if (mediaIds == null || mediaIds.length == 0) {
            LOGGER.warn("No Media to move, probably lost in lifecycle.");
        }

        // Result of the incident creation flow
        if (requestCode == IncidentNameDialog.INCIDENT_NAME_REQUEST && resultCode == IncidentNameDialog.INCIDENT_CREATED) {
            final String incidentId = data.getStringExtra(IncidentNameDialog.EXTRA_INCIDENT_ID);
            // A null or empty id moves nothing and leaves this dialog open.
            if (!TextUtils.isEmpty(incidentId)) {
                viewModel.moveMedia(incidentId, mediaIds);
                dismiss();
            } else {
                LOGGER.warn("Invalid state in onActivityResult after incident creation.");
            }
        }
    }

    /**
     * There are only two options: Create New Case or Exist case. Get the option and dispatch.
     */
    private void onSubmitButtonPressed() {
        // RadioGroup reports -1 when no button is checked, which the check below treats as nothing
        // selected.
        final int checkedId = mRadioGroup.getCheckedRadioButtonId();
        if (checkedId < 0) {
            // Nothing selected, do nothing.
            return;
        }

        final RadioButton radioButton = mRadioGroup.findViewById(checkedId);
        // The create option keeps the fixed id from its layout, while the incident buttons carry
        // generated ids, so this comparison separates the two cases.
        if (R.id.create_incident_option == radioButton.getId()) {
            final IncidentNameDialog incidentNameDialog = IncidentNameDialog.newInstance(null);
            // The name dialog is shown as a child of this one, and this dialog stays open until a
            // created incident id comes back.
            final FragmentManager manager = this.getChildFragmentManager();

            if (manager != null) {
                incidentNameDialog.show(manager, "IncidentNameDialog");
            }
        } else {
            // The tag holds the incidentId stored on the button by populateRadioButtons.
            final String incidentId = radioButton.getTag().toString();
            viewModel.moveMedia(incidentId, mediaIds);
            dismiss();
        }
    }

    private void populateRadioButtons(List<IncidentSummary> newCases) {
        if (mRadioGroup == null || newCases == null) {
            return;
        }

        // Rebuilds the whole group on each emission, starting with the create option and followed
        // by one button per incident in the order the list supplies.
        mRadioGroup.removeAllViews();

        // Each incident name is substituted into this format string with String.format.
        final String itemFormat = getResources().getString(R.string.dialog_case_number_format);
        final LayoutInflater inflater = getLayoutInflater();

        // Adds the default option
        inflater.inflate(R.layout.dialog_set_case_number_create_new, mRadioGroup);

        // Now all the other options.
        for (IncidentSummary summary : newCases) {
            final RadioButton prefRadioButton = (RadioButton) inflater.inflate(R.layout.dialog_set_case_number_listitem, mRadioGroup, false);
            // A unique generated id lets the RadioGroup track the checked button and lets
            // findViewById in onSubmitButtonPressed resolve it.
            prefRadioButton.setId(View.generateViewId());
            prefRadioButton.setText(String.format(itemFormat, summary.name));
            prefRadioButton.setTag(summary.incidentId);
            // Complete incidents are drawn in the gray inactive color, while the rest use the
            // primary text color.
            prefRadioButton.setTextColor(summary.isComplete() ? inactiveColor : activeColor);
            mRadioGroup.addView(prefRadioButton);
        }
    }
}
