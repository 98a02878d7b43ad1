package com.zalvidor.psx.capture.ui.fragment.tageditor;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.CaptureDatabase;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.summary.SimpleCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the captures under edit, pending tag edits and the search term, and combines them into the
 * tag list.
 */
public class TagEditorViewModel extends AndroidViewModel {

    private final CaptureDataProvider dataProvider;
    private final CaptureDatabase captureDatabase;
    private final MediaRepository mediaRepository;
    private MediatorLiveData<List<TagModel>> tagData;
    private boolean editsApplied = false;

    // Store the text filter composed by the search view if applied.
    private MutableLiveData<String> filterTerm;

    // Store the media ids representing the media under edit.  Provided to the
    // view model during onCreate and used for all transactions.
    private String[] mediaIds;

    // Store the modified tags that require an update to the underlying db
    // once the user applies the edits.
    private MutableLiveData<Map<String, Boolean>> modifiedTags;

    public TagEditorViewModel(@NonNull Application application) {
        super(application);
        dataProvider = CaptureDataProvider.getInstance(application);
        captureDatabase = dataProvider.getDatabase();
        mediaRepository = dataProvider.getMediaRepository();
        filterTerm = new MutableLiveData<>();
        modifiedTags = new MutableLiveData<>();
        // Starting with an empty map means editTag and applyTagEdits never see a null value.
        modifiedTags.setValue(new HashMap<>());
    }

    /**
     * Applies the given media ID's to the TagEditorViewModel
     *
     * @param mediaIds to be processed against.
     */
    void configure(String[] mediaIds) {
        this.mediaIds = mediaIds;
        // Dropping tagData makes the next getTagData build its sources for the new ids.
        tagData = null;
        filterTerm.setValue(null);
    }

    /**
     * Checks if we have been configured with media ID's.
     *
     * @return configured value
     */
    boolean isConfigured() {
        return mediaIds != null;
    }

    /**
     * Modifies the filterTerm LiveData while setting it to lower case.
     *
     * @param filter String of filter term to search for.
     */
    void setFilterTerm(String filter) {
        // Lowercasing here lets filterTagModel compare directly against lowercased labels.
        filter = filter != null ? filter.toLowerCase() : filter;
        filterTerm.setValue(filter);
    }

    /**
     * @return LiveData of the filterTerm
     */
    LiveData<String> getFilterTerm() {
        return filterTerm;
    }

    /**
     * Fetches a MediatorLiveData for all tags to be populated into the Adapter
     *
     * @return LiveData of all tags to display, filtered by the current filter term.
     */
    LiveData<List<TagModel>> getTagData() {
        // Built once and reused. A change in either the tag list or the filter re-runs the filter.
        if (tagData == null) {
            tagData = new MediatorLiveData<>();

            final LiveData<List<TagModel>> tagDataSource = createTagDataMediator();
            tagData.addSource(tagDataSource, tags -> tagData.setValue(filterTagModel(tags, filterTerm.getValue())));
            tagData.addSource(filterTerm, filter -> tagData.setValue(filterTagModel(tagDataSource.getValue(), filter)));
        }
        return tagData;
    }

    void editTag(String tag, boolean added) {
        final Map<String, Boolean> edits = modifiedTags.getValue();
        // The same map is mutated, and setValue then notifies observers so the tag list is rebuilt
        // with the edit.
        edits.put(tag, added);
        modifiedTags.setValue(edits);
    }

    Map<String, Boolean> getModifiedTags() {
        return modifiedTags.getValue();
    }

    void applyTagEdits() {
        final Map<String, Boolean> edits = modifiedTags.getValue();

        // With no edits nothing is written and editsApplied stays false.
        if (!edits.isEmpty()) {
            // The task keeps this map. modifiedTags is replaced with a new map below rather than
            // cleared, so the queued loop still sees every entry.
            dataProvider.executeDataTask(() -> {
                for (Map.Entry<String, Boolean> entry : edits.entrySet()) {
                    // true adds the tag to every capture under edit, and false removes it from all
                    // of them.
                    if (entry.getValue()) {
                        // Media that already have the tag would otherwise get a second row.
                        mediaRepository.clearTagFromCaptures(entry.getKey(), mediaIds);
                        mediaRepository.addTagToCaptures(entry.getKey(), mediaIds);
                    } else {
                        mediaRepository.clearTagFromCaptures(entry.getKey(), mediaIds);
                    }
                }
            });

            // Ensure clean data.
            modifiedTags.setValue(new HashMap<>());
            // This is set when the task is queued, not when the writes complete.
            editsApplied = true;
        }
    }

    /**
     * Build a LiveData above the selectable tags, the tag counts for the media
     * under edit and the pending user edits.  The data set is rebuilt whenever
     * any of these sources changes.
     *
     * @return LiveData combining the selectable tags, tag counts and pending edits.
     */
    private LiveData<List<TagModel>> createTagDataMediator() {
        MediatorLiveData<List<TagModel>> tagDataModel = new MediatorLiveData<>();

        if (mediaIds == null) {
            // Unconfigured use falls back to no media. With 0 media, getTagCheckedState(0, 0)
            // gives 2, so every unedited tag shows checked.
            mediaIds = new String[0];
        }

        final LiveData<List<Tag>> tags = captureDatabase.tagDao().getSelectableLive();
        final LiveData<List<SimpleCount>> modelSource = captureDatabase.summaryDao().getTagCountsForMediaIds(mediaIds);

        // Every source rebuilds from the current values of both queries, whichever one fired.
        tagDataModel.addSource(tags, list -> tagDataModel.setValue(buildTagDataModel(tags.getValue(), modelSource.getValue())));
        tagDataModel.addSource(modelSource, list -> tagDataModel.setValue(buildTagDataModel(tags.getValue(), modelSource.getValue())));
        tagDataModel.addSource(modifiedTags, map -> tagDataModel.setValue(buildTagDataModel(tags.getValue(), modelSource.getValue())));
        return tagDataModel;
    }

    /**
     * Combine tag sources to produce the data model that drives the view.
     * <p>
     * Pending user edits take precedence over the stored tag counts.
     *
     * @return New List of TagModels combining /pending/ and incoming tag data.
     */
    private List<TagModel> buildTagDataModel(final List<Tag> tags,
                                             final List<SimpleCount> simpleCounts) {
        // Null passes through filterTagModel unchanged, and the adapter ignores null.
        if (tags == null || simpleCounts == null) {
            // Wait for all the data.
            return null;
        }

        // Convert the list of SimpleCounts to a convenience Map.
        final Map<String, Integer> capturesWithTagsMap = SimpleCount.toMap(simpleCounts);
        final Map<String, Boolean> pendingTags = getModifiedTags();

        final List<TagModel> tagData = new ArrayList<>();
        String nameHeader = null;

        for (Tag indexTag : tags) {
            // Track category
            if (!TextUtils.equals(indexTag.getTagLabelEnUs(), nameHeader)) {
                nameHeader = indexTag.getTagLabelEnUs();
                tagData.add(TagModel.newHeader(nameHeader));
            }

            // User edits always preside over stored state.
            int tagState;
            if (pendingTags.containsKey(indexTag.getId())) {
                // A pending edit is never indeterminate.
                tagState = pendingTags.get(indexTag.getId()) ? TagModel.CHECKED_YES : TagModel.CHECKED_NO;
            } else {
                // Stored count of captures with this tag, or 0.
                int capturesWithThisTag = capturesWithTagsMap.containsKey(indexTag.getId())
                    ? capturesWithTagsMap.get(indexTag.getId()) : 0;
                // For example, with 5 captures, 3 tagged gives CHECKED_INDETERMINATE, 5 tagged gives
                // CHECKED_YES and none gives CHECKED_NO.
                tagState = getTagCheckedState(mediaIds.length, capturesWithThisTag);
            }

            tagData.add(
                TagModel.newTag(
                    indexTag.getId(),
                    indexTag.getTagLabelEnUs(),
                    indexTag.getValueLabelEnUs(),
                    tagState
                )
            );
        }

        return tagData;
    }

    /**
     * Filter tagModel model.
     *
     * @param tags       Tagmodels to process.
     * @param filterTerm filter term to search for.
     * @return Filtered List of tagModels.
     */
    private List<TagModel> filterTagModel(final List<TagModel> tags, final String filterTerm) {
        // Without a filter return the entire list.
        if (TextUtils.isEmpty(filterTerm) || tags == null) {
            return tags;
        }

        List<TagModel> filteredModels = new ArrayList<>();
        TagModel header = null;
        boolean showAllSection = false;

        for (TagModel tagModel : tags) {
            // Look for match and cache the header.
            if (tagModel.isHeader()) {
                // A matching header shows its whole section. Otherwise the header is held back and
                // added only before its first matching tag, so empty sections disappear.
                showAllSection = tagModel.getHeader().toLowerCase().contains(filterTerm);

                if (showAllSection) {
                    filteredModels.add(tagModel);
                    header = null;
                } else {
                    header = tagModel;
                }
            } else if (showAllSection || tagModel.getTag().toLowerCase().contains(filterTerm)) {
                if (header != null) {
                    filteredModels.add(header);
                    header = null;
                }
                filteredModels.add(tagModel);
            }
        }
        return filteredModels;
    }

    boolean getEditsApplied() {
        return editsApplied;
    }

    /**
     * Provides the tag state based on how many media items are associated to the current tag.
     *
     * @param mediaCount        total number of media items to compute against.
     * @param mediaWithTagCount the number of media items currently associated to this tag.
     * @return                  CHECKED_NO, CHECKED_INDETERMINATE or CHECKED_YES.
     */
    private int getTagCheckedState(int mediaCount, int mediaWithTagCount) {
        // A count above the total falls through to CHECKED_NO.
        if (mediaWithTagCount == mediaCount) {
            return TagModel.CHECKED_YES;
        } else if (mediaWithTagCount > 0 && mediaWithTagCount < mediaCount) {
            return TagModel.CHECKED_INDETERMINATE;
        } else {
            return TagModel.CHECKED_NO;
        }
    }
}
