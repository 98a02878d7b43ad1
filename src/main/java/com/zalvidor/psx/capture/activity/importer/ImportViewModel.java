/*
 * Tracks imports for the review screen in a map of ImportableItem, filled from two paths: the
 * repository's live list of media in the IMPORTING state, and ImportProcessor callbacks for URIs
 * the user picks. Each change rebuilds the sorted card list and the header counts and pushes both
 * into LiveData that the fragment observes. Database work such as setting a created date, deleting
 * or committing runs through the provider's data task. commit only proceeds when there is media
 * and every item is valid; otherwise it marks invalid items rejected.
 */
package com.zalvidor.psx.capture.activity.importer;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalvidor.psx.capture.core.importer.ImportListener;
import com.zalvidor.psx.capture.core.importer.ImportProcessor;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.data.model.PresentableMedia;
import com.zalvidor.psx.capture.reporting.EventFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportViewModel extends AndroidViewModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImportViewModel.class);
    private final CaptureDataProvider provider;
    private final ImportProcessor importer = new ImportProcessor();
    private final MediaRepository mediaRepository;
    /**
     * Keys are the id returned by scheduleImport for URI imports and the media id for database
     * entries; a database entry whose id is already a key merges into that item.
     */
    private final Map<String, ImportableItem> imports;
    private final LiveData<List<Media>> databaseImports;
    /**
     * A mediator so the database list can be added as a source; the fragment only ever sees the
     * card list.
     */
    private final MediatorLiveData<List<ImportListCardViewModel>> importCardViewModels;
    private final MutableLiveData<ImportListHeaderViewModel> importStatus;

    public ImportViewModel(Application application) {
        super(application);
        provider = CaptureDataProvider.getInstance(application);
        mediaRepository = provider.getMediaRepository();
        imports = new HashMap<>();
        // Each emission of this list of IMPORTING media is merged into imports.
        databaseImports = mediaRepository.getMediaWithUploadStatesLive(MediaState.IMPORTING);
        importCardViewModels = new MediatorLiveData<>();
        importCardViewModels.addSource(databaseImports, this::updateImportListFromDatabase);
        importStatus = new MutableLiveData<>();
        // Starts with an all-zero header so observers get a value before any import exists.
        importStatus.setValue(new ImportListHeaderViewModel());
    }

    LiveData<ImportListHeaderViewModel> getStatus() {
        return importStatus;
    }

    LiveData<List<ImportListCardViewModel>> getImports() {
        return importCardViewModels;
    }

    boolean hasImportedMedia() {
        return imports != null && !imports.isEmpty();
    }

    /**
     * True when at least one item is neither failed nor rejected; false on an empty map.
     */
    boolean isWorkToDo() {
        if (hasImportedMedia()) {
            for (ImportableItem item: imports.values()) {
                if (item.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isImportListValid() {
        // An empty map counts as valid, which is why canFinish also requires hasImportedMedia; the
        // loop stops at the first invalid item.
        boolean valid = true;
        for (ImportableItem item: imports.values()) {
            valid &= item.isValid();
            if (!valid) {
                break;
            }
        }
        return valid;
    }

    void rejectInvalidImports() {
        for (ImportableItem item: imports.values()) {
            // Sets the flag both ways, so an item fixed since the last attempt loses its rejected
            // mark.
            item.setRejected(!item.isValid());
        }
        updateCardViewModels();
    }

    boolean canFinish() {
        return hasImportedMedia() && isImportListValid();
    }

    void setCreatedDate(String mediaId, Date createdDate) {
        // If the media is no longer in the repository, the date is dropped. Nothing here touches
        // imports, so the item only gets the date when updateImportListFromDatabase passes it the
        // updated media.
        provider.executeDataTask(() -> {
            Media media = mediaRepository.getMedia(mediaId);
            if (media != null) {
                media.getMetadata().put(MetadataKey.IMPORT_CREATED_DATE, createdDate);
                mediaRepository.updateMedia(media);
            }
        });
    }

    void removeAllImportingMedia() {
        if (hasImportedMedia()) {
            EventFactory.importDiscarded("all");
            // Deletes whatever the database list last held, not the contents of the imports map,
            // and does not clear the map.
            final List<Media> mediaToRemove = databaseImports.getValue();
            provider.executeDataTask(() -> mediaRepository.deleteMedia(mediaToRemove));
        } else {
            EventFactory.importDiscarded("cancelled");
        }
    }

    void removeImportingMedia(String ...mediaId) {
        // The event is logged even when no ids are given.
        EventFactory.importDiscarded("single");
        if (mediaId != null && mediaId.length > 0) {
            for (String id: mediaId) {
                // The map and cards update at once, before the database delete runs on the data
                // task.
                imports.remove(id);
            }
            updateCardViewModels();
            provider.executeDataTask(() -> {
                List<String> ids = Arrays.asList(mediaId);
                List<Media> mediaToRemove = mediaRepository.getMedia(ids);
                mediaRepository.deleteMedia(mediaToRemove);
            });
        }
    }

    void importMediaFromUris(final List<Uri> uriList, Metadata metadata) {
        // One event covers the whole batch, with the count of URIs.
        EventFactory.importEvent(uriList.size(), metadata);
        for (Uri uri: uriList) {
            ImportableItem importItem = new ImportableItem(uri);
            // Each URI gets its own handler bound to its item, so callbacks update only that item.
            ImportCallbackHandler callbackHandler = new ImportCallbackHandler(importItem);
            String importId = importer.scheduleImport(getApplication(), uri, callbackHandler, metadata);
            // updateImportListFromImportEvent also stores the item under its media id once that id
            // is known and not yet a key.
            imports.put(importId, importItem);
            LOGGER.info("Adding import from to queue with ID {}", importId);
        }
        // Items not yet started get no card but still count in the header.
        updateCardViewModels();
    }

    boolean commit() {
        if (canFinish()) {
            // The media committed are those in the last database emission, not the items in the
            // imports map.
            List<Media> dbMedia = this.databaseImports.getValue();
            if (dbMedia == null) {
                // Logged with a new exception so the log carries a stack trace; nothing is saved.
                LOGGER.error("IllegalState in Importer, cannot submit NULL media list.", new IllegalStateException());
                return false;
            }
            // Each media is stamped with the current incident id before the batch update.
            String currentIncidentId = provider.getIncidentRepository().getCurrentIncidentId();
            for(Media media: dbMedia) {
                media.setIncidentId(currentIncidentId);
                EventFactory.importMedia(media);
            }
            // The update and commitImports run in one task in that order, so the incident ids are
            // written before imports are committed.
            provider.executeDataTask(() -> {
                mediaRepository.updateMedia(dbMedia);
                mediaRepository.commitImports();
            });
            return true;
        } else {
            rejectInvalidImports();
            LOGGER.info("Unable to save, not all data is present.");
            return false;
        }
    }

    private void updateStatusModel() {
        // With no imports left, the header goes back to all zeros.
        ImportListHeaderViewModel headerModel = new ImportListHeaderViewModel();
        // Each item lands in one count, checked in this order with the first match winning:
        // failed, complete, not valid, started, else queued. A complete item with no created date
        // counts as complete, not as requiring metadata.
        for (ImportableItem item: imports.values()) {
            if (item.isFailed()) {
                headerModel.importsFailed++;
            } else if (item.isComplete()) {
                headerModel.importsComplete++;
            } else if (!item.isValid()) {
                headerModel.importsRequiringMetadata++;
            } else if (item.isStarted()) {
                headerModel.importsProcessing++;
            } else {
                headerModel.importsQueued++;
            }
        }
        importStatus.setValue(headerModel);
    }

    private void updateCardViewModels() {
        // Clears and refills the current list object in place, then sets it again so observers are
        // notified.
        List<ImportListCardViewModel> mediaCards = importCardViewModels.getValue();
        if (mediaCards == null) {
            mediaCards = new ArrayList<>();
        }
        mediaCards.clear();
        for (ImportableItem importable: imports.values()) {
            // Only started, non-failed items get a card; failed items appear only in the header
            // count.
            if (importable.isStarted() && !importable.isFailed()) {
                mediaCards.add(importable.getCardModel());
            }
        }
        // Uses the natural ordering of ImportListCardViewModel.
        Collections.sort(mediaCards);
        importCardViewModels.setValue(mediaCards);
        updateStatusModel();
    }

    private void updateImportListFromDatabase(List<Media> dbMedia) {
        for (Media media: dbMedia) {
            // An existing item takes the database copy, which marks it complete and reads its
            // created date; media with no matching key becomes a new complete item.
            if (imports.containsKey(media.getId())) {
                imports.get(media.getId()).setMedia(media);
            } else {
                ImportableItem item = new ImportableItem(media);
                imports.put(item.getId(), item);
                LOGGER.info("Adding import from DB with ID {}", item.getId());
            }
        }
        updateCardViewModels();
    }

    private void updateImportListFromImportEvent(ImportableItem itemThatChanged) {
        String id = itemThatChanged.getId();
        // An item whose media id is still null or empty is not added, but the cards are rebuilt
        // anyway.
        if (!TextUtils.isEmpty(id) && !imports.containsKey(id)) {
            imports.put(id, itemThatChanged);
            LOGGER.warn("Adding import from Importer with ID {}", itemThatChanged.getId());
        }
        updateCardViewModels();
    }


    /**
     * One per scheduled URI; each callback updates the bound item and then rebuilds the cards and
     * header.
     */
    private class ImportCallbackHandler implements ImportListener {
        private final ImportableItem importableItem;

        ImportCallbackHandler(ImportableItem importableItem) {
            this.importableItem = importableItem;
        }

        @Override
        public void onImportStarted(PresentableMedia presentableMedia) {
            importableItem.setStarted(true);
            importableItem.setPresentableMedia(presentableMedia);
            LOGGER.debug("Import Started from URI {}", importableItem.getUri());
            updateImportListFromImportEvent(importableItem);
        }

        @Override
        public void onProgressChanged(PresentableMedia mediaItem, int progress) {
            importableItem.setProgress(progress);
            importableItem.setPresentableMedia(mediaItem);
            updateImportListFromImportEvent(importableItem);
        }

        @Override
        public void onImportComplete(PresentableMedia mediaItem) {
            // Progress is forced to 100 so a complete item fills its share of the overall bar.
            importableItem.setProgress(100);
            importableItem.setComplete(true);
            importableItem.setPresentableMedia(mediaItem);
            LOGGER.debug("Import Complete from URI {}", importableItem.getUri());
            updateImportListFromImportEvent(importableItem);
        }

        @Override
        public void onImportFailed(PresentableMedia presentableMedia, Throwable throwable) {
            // A failed item drops off the cards on the rebuild and is counted only in the header.
            importableItem.setFailed(true);
            importableItem.setPresentableMedia(presentableMedia);
            LOGGER.error("Import Failed from URI {}", importableItem.getUri(), throwable);
            updateImportListFromImportEvent(importableItem);
        }
    }
}
