/*
 * Holds the name the user is typing and runs the incident work for the naming dialog.
 * setIncidentName stores the trimmed text in entry, and the LiveData from getValidity runs
 * validateName on each change of entry. The create and rename methods read entry when their task
 * runs. Each posts its Incident to a new LiveData that the dialog observes once.
 */
package com.zalvidor.psx.capture.ui.dialog.incidentname;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.IncidentRepository;
import com.zalvidor.psx.capture.data.model.Incident;

import java.util.List;
import java.util.regex.Pattern;

public class IncidentNameViewModel extends AndroidViewModel
{
    /**
     * A name is valid if it has at least one word character anywhere; e.g. "a-1" passes and " -- "
     * fails.
     */
    private static final Pattern INCIDENT_PATTERN = Pattern.compile(".*\\w+.*");

    private CaptureDataProvider dataProvider;
    private IncidentRepository incidentRepo;
    private final MutableLiveData<String> entry;

    public IncidentNameViewModel(Application application)
    {
        super(application);
        dataProvider = CaptureDataProvider.getInstance(application);
        incidentRepo = dataProvider.getIncidentRepository();
        entry = new MutableLiveData<>();
        // Starting at "" means getValidity's source has a value at once, so the first check runs
        // as soon as the result is observed.
        entry.setValue("");
    }

    void setCurrentIncident(String id)
    {
        dataProvider.getIncidentRepository().setCurrentIncidentId(id);
    }

    void setIncidentName(String name)
    {
        // Null is ignored, and trimming means surrounding spaces never count toward duplicate
        // checks.
        if (name != null)
        {
            entry.setValue(name.trim());
        }
    }

    /**
     * Each call builds a new mediator whose source, entry, is active only while the returned
     * LiveData has an active observer.
     */
    LiveData<IncidentNameValidityResult> getValidity()
    {
        final MediatorLiveData<IncidentNameValidityResult> result = new MediatorLiveData<>();
        result.addSource(entry, (Observer<String>) value -> validateName(value, result));
        return result;
    }

    LiveData<Incident> createIncident()
    {
        final MutableLiveData<Incident> nameSubmitted = new MutableLiveData<>();

        dataProvider.executeDataTask(() ->
        {
            nameSubmitted.postValue(incidentRepo.createIncident(entry.getValue()));
        });

        return nameSubmitted;
    }

    LiveData<Incident> renameIncident(final String id)
    {
        final MutableLiveData<Incident> nameSubmitted = new MutableLiveData<>();

        dataProvider.executeDataTask(() ->
        {
            nameSubmitted.postValue(dataProvider.getIncidentRepository().renameIncident(id, entry.getValue()));
        });

        return nameSubmitted;
    }

    LiveData<Incident> renameNullIncident()
    {
        final MutableLiveData<Incident> nameSubmitted = new MutableLiveData<>();

        dataProvider.executeDataTask(() ->
        {
            // Rename-null creates a new incident, moves all orphaned media into it, and makes it
            // the current incident.
            final Incident renamedIncident = incidentRepo.createIncident(entry.getValue());
            List<String> nullMedia = dataProvider.getMediaRepository().getOrphanedMedia();
            incidentRepo.addMediaToIncident(renamedIncident.getId(), nullMedia.toArray(new String[0]));
            nameSubmitted.postValue(renamedIncident);
            setCurrentIncident(renamedIncident.getId());
        });

        return nameSubmitted;
    }

    private void validateName(String checkMe, MediatorLiveData<IncidentNameValidityResult> result)
    {
        dataProvider.executeDataTask(() ->
        {
            final boolean isValidName = INCIDENT_PATTERN.matcher(checkMe.trim()).matches();
            final boolean existsInDatabase = incidentRepo.isNameUsed(checkMe);

            // nameChecked travels with the flags so the dialog can drop results for text that has
            // since changed; postValue hands them to the main thread.
            result.postValue(new IncidentNameValidityResult(isValidName, existsInDatabase, checkMe));
        });
    }
}
