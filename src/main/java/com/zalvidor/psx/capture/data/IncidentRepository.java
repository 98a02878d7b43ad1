/*
 * Keeps incident records and their links to media in the capture database, and keeps the id of the
 * current incident in shared preferences. Queries return LiveData or rows from the incident and
 * summary DAOs, while changes go through the DAOs directly. delete is the single path that removes
 * incident rows: it first detaches each incident's media, then clears the stored current id if it
 * is among those removed, then deletes the rows. clearHistoricIncidents feeds every stored id into
 * deleteIfEmpty, which narrows them to incidents with nothing left to upload before calling
 * delete.
 */
package com.zalvidor.psx.capture.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.IncidentDao;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaDao;
import com.zalvidor.psx.capture.data.preferences.CapturePreferencesProvider;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.data.summary.SummaryDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentRepository extends CaptureRepository {
    private static final Logger LOGGER = LoggerFactory.getLogger(IncidentRepository.class);
    /**
     * Preference key for the current incident id; setCurrentIncidentId, getCurrentIncidentId and
     * getCurrentIncidentIdLive all read or write this one key.
     */
    private static final String PREF_KEY_RECENT_CASE = "recent_case_id";

    private final IncidentDao incidentDao;
    private final MediaDao mediaDao;
    private final SummaryDao summaryDao;
    private final CapturePreferencesProvider preferences;

    /**
     * The DAOs are taken once from the database, and the logging flag goes to the superclass,
     * where it gates the debug lines below.
     */
    IncidentRepository(Context context, CaptureDatabase db, boolean isEnhancedLogging) {
        super(db, isEnhancedLogging);
        incidentDao = db.incidentDao();
        mediaDao = db.mediaDao();
        summaryDao = db.summaryDao();
        preferences = new CapturePreferencesProvider(context);
    }

    public LiveData<List<Incident>> getAllIncidents() {
        return incidentDao.getAllLive();
    }

    public LiveData<List<IncidentSummary>> getIncidentSummaries() {
        return summaryDao.getIncidentSummaries();
    }

    @Nullable
    @WorkerThread
    public Incident getIncident(final String incidentId) {
        // A null id returns null without a query; an empty string still reaches the DAO.
        if (incidentId != null) {
            return incidentDao.get(incidentId);
        }
        return null;
    }

    public void clearHistoricIncidents() {
        LOGGER.info("Clearing historic incidents that have no local assets to upload");
        // Loads the whole incident table; nothing happens when the result is null or empty.
        final List<Incident> incidentList = incidentDao.getAll();
        if (incidentList != null && !incidentList.isEmpty()) {
            final Set<String> ids = new HashSet<>();
            for (Incident incident : incidentList) {
                // Incidents with a null or empty id are skipped, and the set drops repeated ids,
                // so each id is checked once.
                if (!TextUtils.isEmpty(incident.getId())) {
                    LOGGER.info("Adding incident {} for review", incident.getId());
                    ids.add(incident.getId());
                }
            }
            LOGGER.info("There are {} incidents being reviewed for removal", ids.toArray().length);
            // The set becomes a varargs array; deleteIfEmpty then decides per incident whether it
            // is removed.
            deleteIfEmpty((ids.toArray(new String[0])));
        }
    }

    @WorkerThread
    public LiveData<Incident> getIncidentForMediaId(String mediaId) {
        return incidentDao.getByMediaIdLive(mediaId);
    }

    @Nullable
    public IncidentSummary getIncidentSummary(String incidentId) {
        return summaryDao.getIncidentSummary(incidentId);
    }

    @Nullable
    public LiveData<IncidentSummary> getOrphanIncidentSummary() {
        return summaryDao.getOrphanIncidentSummary();
    }

    public void addMediaToIncident(String incidentId, String... mediaIds) {
        // Nothing is written for an empty incident id or when no media ids are passed.
        if (!TextUtils.isEmpty(incidentId) && mediaIds.length != 0) {
            final int updated = mediaDao.attachMediaToIncident(incidentId, mediaIds);
            if (isEnhancedLogging) {
                LOGGER.debug("Moved {} media to Incident{id={}}, rows updated: {}", mediaIds.length,
                        incidentId, updated);
            }
        }
    }

    public void delete(String... incidentIds) {
        if (incidentIds == null || incidentIds.length == 0) {
            return;
        }

        // Gathers the media of every incident being removed so that their incident link can be
        // cleared before the incident rows go.
        List<String> mediaIds = new ArrayList<>();
        for (String id : incidentIds) {
            mediaIds.addAll(mediaDao.getMediaIdsForIncident(id));
        }
        // The media rows themselves are kept; only their incident id is cleared.
        int updated = mediaDao.clearIncidentIds(mediaIds.toArray(new String[0]));
        if (isEnhancedLogging && updated > 0) {
            LOGGER.debug("Cleared incident id for {} incidents, rows updated {}",
                    incidentIds.length, updated);
        }

        // If the stored current incident is among those removed, the stored id is cleared so that
        // it no longer names a deleted incident.
        String currentIncidentId = getCurrentIncidentId();
        if (!TextUtils.isEmpty(currentIncidentId)) {
            for (String id : incidentIds) {
                if (TextUtils.equals(currentIncidentId, id)) {
                    setCurrentIncidentId(null);
                    break;
                }
            }
        }

        int removed = incidentDao.delete(incidentIds);
        if (isEnhancedLogging) {
            LOGGER.debug("Deleted incidents, rows removed {}", removed);
        }
        // The counts can differ, for instance when an id matches no row; this is only logged and
        // never thrown.
        if (removed != incidentIds.length) {
            LOGGER.warn("Expected to delete {} incidents, actually deleted {}.",
                    incidentIds.length, removed);
        }
    }

    /**
     * An incident is removed when it has no media at all, or when none of its media is valid, real
     * media that is not yet done uploading. Example: one valid photo whose upload state is done
     * leaves noMediaFiles true, so the incident is removed; add a second valid photo still
     * uploading and the incident is kept.
     */
    public void deleteIfEmpty(String... incidentIds) {
        List<String> toDelete = new ArrayList<>();
        for (String id : incidentIds) {
            List<Media> incidentMedia = mediaDao.getMediaForIncident(id);
            if (incidentMedia.isEmpty()) {
                LOGGER.info("No media for incident {}", id);
                toDelete.add(id);
                continue;
            }
            boolean noMediaFiles = true;
            for (Media media : incidentMedia) {
                LOGGER.info("Media upload state = {}", media.getUploadState());
                if (media.getMediaState().isValid()
                && media.getMediaType().isRealMedia()
                && !media.getUploadState().isDone()) {
                    noMediaFiles = false;
                    break;
                }
            }
            if (noMediaFiles) {
                toDelete.add(id);
            }
        }
        // Removal is batched into one delete call and skipped when nothing qualifies.
        if (!toDelete.isEmpty()) {
            delete(toDelete.toArray(new String[0]));
        }
    }

    public boolean isNameUsed(String name) {
        return incidentDao.exists(name);
    }

    public Incident createIncident(String name) {
        Incident incident;
        // An existing incident with the same name is returned unchanged, so the name acts as a
        // unique key here.
        if (incidentDao.exists(name)) {
            incident = incidentDao.getByName(name);
            if (isEnhancedLogging) {
                LOGGER.debug("Returned existing incident {}", incident);
            }
        } else {
            incident = Incident.createNew(name);
            incidentDao.insert(incident);
            if (isEnhancedLogging) {
                LOGGER.debug("Inserted {}", incident);
            }
        }
        return incident;
    }

    @Nullable
    @WorkerThread
    public Incident renameIncident(@Nullable String id, String newName) {
        // A null or empty id or name returns null and changes nothing.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(newName)) {
            LOGGER.warn("Invalid data when attempting to rename incident.");
            return null;
        }
        final Incident incident = incidentDao.get(id);
        if (incident == null) {
            LOGGER.error("Failed to rename incident {} as it was not found.", id);
            return null;
        }
        String oldName = incident.getName();
        incident.setName(newName);
        int renamed = incidentDao.update(incident);
        if (isEnhancedLogging) {
            LOGGER.debug("Renamed incident from {} to {}, rows updated: {}",
                    oldName, newName, renamed);
        }
        // The renamed object is returned even when the update touched no row or more than one.
        if (renamed != 1) {
            LOGGER.warn("Expected 1 row updated by renameIncident, was {}", renamed);
        }
        return incident;
    }

    public void setCurrentIncidentId(@Nullable String incidentId) {
        // delete passes null here to clear the current incident.
        preferences.setString(PREF_KEY_RECENT_CASE, incidentId);
    }

    @Nullable
    @WorkerThread
    public String getCurrentIncidentId() {
        // Reads the stored id directly and gives null when nothing has been stored.
        return preferences.getSharedPreferences().getString(
                PREF_KEY_RECENT_CASE, null);
    }

    @MainThread
    public LiveData<String> getCurrentIncidentIdLive() {
        // LiveData form of the same key, with null as its default.
        return preferences.getLiveString(PREF_KEY_RECENT_CASE, null);
    }
}
