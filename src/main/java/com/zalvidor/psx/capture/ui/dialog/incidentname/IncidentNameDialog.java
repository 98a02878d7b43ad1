/*
 * Dialog for naming an incident in one of three modes taken from its arguments: create a new
 * incident, rename an existing one, or give a name to the null incident. onCreate reads the mode,
 * and onCreateDialog builds the AlertDialog and connects the text field to an
 * IncidentNameViewModel. Each edit pushes the text to the view model, whose validity LiveData
 * calls validate; validate enables the positive button and sets canSubmit only for a usable name.
 * Submitting watches the view model's save result once, and onFinished then sends the incident's
 * id and name to the target or parent fragment through onActivityResult and closes the dialog.
 */
package com.zalvidor.psx.capture.ui.dialog.incidentname;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.util.SingleObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentNameDialog extends DialogFragment
{
    public static final Logger LOGGER = LoggerFactory.getLogger(IncidentNameDialog.class);

    /**
     * The request code and both result codes go to the caller's onActivityResult, where the result
     * code tells a creation apart from a rename.
     */
    public static final int INCIDENT_NAME_REQUEST = 50;
    public static final int INCIDENT_CREATED = 51;
    public static final int INCIDENT_RENAMED = 52;

    /**
     * EXTRA_INCIDENT_ID and EXTRA_INCIDENT_NAME are used as keys both in the fragment arguments
     * and in the result Intent.
     */
    public static final String EXTRA_INCIDENT_ID = "incidentId";
    public static final String EXTRA_INCIDENT_NAME = "incidentName";
    public static final String EXTRA_INCIDENT_RENAME_NULL = "isRenamingNull";

    private IncidentNameViewModel viewModel;
    private EditText incidentEditText;
    private boolean isRenaming;
    private String existingName;
    private String existingId;

    /**
     * Set only by validate when a name passes every check. It is cleared on each edit and on each
     * submit, so a second tap cannot start a second save.
     */
    private boolean canSubmit;

    private DialogInterface.OnClickListener onSubmit = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            if (canSubmit)
            {
                canSubmit = false;
                // Rename mode without an id can only come from the rename-null flag, because the
                // other rename path needs a non-empty id.
                if (isRenaming && existingId == null)
                {
                    SingleObserver.observe(IncidentNameDialog.this, viewModel.renameNullIncident(), incident -> onFinished(incident));
                }
                else if (isRenaming)
                {
                    SingleObserver.observe(IncidentNameDialog.this, viewModel.renameIncident(existingId), incident -> onFinished(incident));
                }
                else
                {
                    SingleObserver.observe(IncidentNameDialog.this, viewModel.createIncident(), incident -> onFinished(incident));
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Cleared before the new text is checked, so a tap that comes before the next validity
            // result cannot submit a name that has not been checked.
            canSubmit = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Setting the name changes the view model's entry, and that change starts a new
            // validity check.
            viewModel.setIncidentName(incidentEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    public static IncidentNameDialog newInstance()
    {
        IncidentNameDialog instance = new IncidentNameDialog();

        final Bundle arguments = new Bundle();
        instance.setArguments(arguments);

        return instance;
    }

    /**
     * With an id but no name, onCreate does not enter rename mode, so this instance creates a new
     * incident.
     */
    public static IncidentNameDialog newInstance(String incidentId)
    {
        IncidentNameDialog instance = new IncidentNameDialog();

        final Bundle arguments = new Bundle();
        arguments.putString(EXTRA_INCIDENT_ID, incidentId);
        instance.setArguments(arguments);

        return instance;
    }

    public static IncidentNameDialog newInstance(String incidentId, String currentName)
    {
        final IncidentNameDialog instance = new IncidentNameDialog();

        final Bundle arguments = new Bundle();
        arguments.putString(EXTRA_INCIDENT_ID, incidentId);
        arguments.putString(EXTRA_INCIDENT_NAME, currentName);
        // When both the id and the name are empty, the flag makes onCreate choose rename-null
        // mode, which submits through renameNullIncident.
        if (TextUtils.isEmpty(incidentId) && TextUtils.isEmpty(currentName))
        {
            arguments.putBoolean(EXTRA_INCIDENT_RENAME_NULL, true);
        }
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() != null )
        {
            existingId = getArguments().getString(EXTRA_INCIDENT_ID);
            existingName = getArguments().getString(EXTRA_INCIDENT_NAME);
            // Rename mode needs both a non-empty id and a non-empty name; otherwise only the
            // rename-null flag can turn it on.
            isRenaming = !TextUtils.isEmpty(existingId) && !TextUtils.isEmpty(existingName);

            if (!isRenaming)
            {
                isRenaming = getArguments().getBoolean(EXTRA_INCIDENT_RENAME_NULL, false);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        viewModel = ViewModelProviders.of(this).get(IncidentNameViewModel.class);

        View content = View.inflate(getContext(), R.layout.dialog_set_incident_name, null);

        incidentEditText = content.findViewById(R.id.dialog_set_incident_name_edittext);

        // Bind to name validity result LiveData for updates
        viewModel.getValidity().observe(this, this::validate);

        if (isRenaming)
        {
            // The text is set before the watcher is added, so the prefilled name is not sent to
            // the view model. canSubmit then stays false until the user edits the field.
            incidentEditText.setText(existingName);
        }
        incidentEditText.addTextChangedListener(textWatcher);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(content);
        builder.setCancelable(true);

        if (isRenaming)
        {
            builder.setTitle(R.string.dialog_rename_title);
            builder.setPositiveButton(android.R.string.ok, onSubmit);
        }
        else
        {
            builder.setTitle(R.string.incident_create_title);
            builder.setPositiveButton(R.string.incident_create_button_submit, onSubmit);
            ((TextView) content.findViewById(R.id.dialog_set_incident_name_text)).setText(getString(R.string.incident_create_message));

            // Create mode only: when the field gains focus, the soft keyboard is shown in a posted
            // runnable, and the requestFocus below sets this off.
            incidentEditText.setOnFocusChangeListener((v, hasFocus) -> incidentEditText.post(() ->
            {
                if (getActivity() != null)
                {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null)
                    {
                        imm.showSoftInput(incidentEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }));
            incidentEditText.requestFocus();
        }



        canSubmit = false;
        // The positive button must not close the dialog before the incident is saved: the save's
        // result is observed with this fragment's lifecycle, and onFinished closes the dialog.
        final AlertDialog dialog = builder.create();
        // The button is looked up in the show listener, and replacing its click listener stops
        // AlertDialog from closing the dialog on each press.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> onSubmit.onClick(dialog, AlertDialog.BUTTON_POSITIVE)));
        return dialog;
    }

    private void validate(IncidentNameValidityResult result)
    {
        final String checkedName = incidentEditText.getText().toString().trim();
        // Checks finish in any order, so a result for older text is dropped; e.g. the result for
        // "a" is ignored once the field holds "ab".
        if (!TextUtils.equals(checkedName, result.nameChecked))
        {
            return;
        }
        Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);

        // A rename to the current name, ignoring case (e.g. "Fire" to "fire"), is blocked without
        // showing an error.
        if (isRenaming && checkedName.equalsIgnoreCase(existingName))
        {
            positiveButton.setEnabled(false);
            canSubmit = false;
            incidentEditText.setError(null);
        }
        else if (!result.isValidName)
        {
            positiveButton.setEnabled(false);
            canSubmit = false;
            // In create mode an empty field stays quiet, so the blank starting field shows no
            // error; in rename mode an invalid name always shows one.
            if (!TextUtils.isEmpty(result.nameChecked) || isRenaming)
            {
                incidentEditText.setError(getString(R.string.dialog_rename_error));
            }
        }
        else if (result.existsInDatabase)
        {
            positiveButton.setEnabled(false);
            canSubmit = false;
            incidentEditText.setError(getString(R.string.toast_duplicate_case));
        }
        else
        {
            positiveButton.setEnabled(true);
            canSubmit = true;
            incidentEditText.setError(null);
        }
    }

    /**
     * A null incident means the save failed: the dialog closes and the caller gets no result.
     */
    private void onFinished(Incident incident)
    {
        int resultCode;
        if (incident == null)
        {
            LOGGER.warn("Failed to update incident.");
            dismiss();
            return;
        }
        if (isRenaming)
        {
            viewModel.setCurrentIncident(incident.getId());
            resultCode = INCIDENT_RENAMED;
        }
        else
        {
            resultCode = INCIDENT_CREATED;
            viewModel.setCurrentIncident(incident.getId());
        }

        final Intent data = new Intent();
        data.putExtra(EXTRA_INCIDENT_ID, incident.getId());
        data.putExtra(EXTRA_INCIDENT_NAME, incident.getName());


        // The target fragment is used first, and the parent fragment only when there is no target;
        // with neither, the result is dropped.
        Fragment callback = getTargetFragment();
        if (callback == null)
        {
            callback = getParentFragment();
        }
        if (callback != null)
        {
            callback.onActivityResult(INCIDENT_NAME_REQUEST, resultCode, data);
        }
        dismiss();
    }
}
