package com.zalvidor.psx.capture.data;

import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagDao;
import com.zalvidor.psx.capture.data.model.TagType;
import com.zalvidor.vaultcomms.TagData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagRepository extends CaptureRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(TagRepository.class);

    private TagDao tagDao;

    /**
     * Initializes local database repository
     *
     * @param db database
     */
    TagRepository(CaptureDatabase db, final boolean isEnhancedLogging) {
        super(db, isEnhancedLogging);
        tagDao = db.tagDao();
    }

    /**
     * Deletes all tags
     */
    public void deleteAllTags(){
        final int deleteCount = tagDao.deleteAllTags();
        if(this.isEnhancedLogging) {
            LOGGER.debug("Deleted all tags, rows modified: {}", deleteCount);
        }
    }

    /**
     * Updates all tags from server
     * @param tagsFromServer tags received from the server
     */
    public void updateTagsFromServer(Collection<TagData> tagsFromServer) {
        // The server list decides what is kept: an empty collection ends with every local tag
        // deleted. Upserts run before the delete so the keep list holds the id of every row just
        // written.
        LOGGER.debug("Processing new tags from server.");
        List<String> idsOfTagsToKeep = new ArrayList<>();
        boolean allTagsSaved = true;

        // Convert vault tags to capture tags and insert/update in local database.
        for (TagData tagData : tagsFromServer) {
            // One Tag object is reused for every option of a server tag. Each option save
            // therefore starts from the fields and id left by the previous one before
            // insertOrUpdateTag looks it up.
            Tag tagToInsertOrUpdate = new Tag();
            tagToInsertOrUpdate.setTagId(tagData.getId());
            tagToInsertOrUpdate.setType(TagType.fromString(tagData.getType()));
            if (tagToInsertOrUpdate.getType() == null) {
                // A type this app does not know is never stored, so it is no failed save.
                LOGGER.error("Given tag doesn't have tagType.");
                continue;
            }
            tagToInsertOrUpdate.setLanguage(tagData.getDefaultLanguage());
            tagToInsertOrUpdate.setTagLabelEnUs(tagData.getLabel("en_US"));
            tagToInsertOrUpdate.setTagLabelEnUk(tagData.getLabel("en_UK"));
            tagToInsertOrUpdate.setTagLabelFrCn(tagData.getLabel("fr_CN"));

            // Convert and insert values if we have multi-select
            List<TagData.TagOption> tagOptions = tagData.getOptions();
            // A null option list marks a free text tag and yields one row. A non-null empty list
            // yields no row, so that tag's existing rows are deleted afterwards.
            if(tagOptions != null) {
                for (TagData.TagOption tagOption : tagOptions) {
                    tagToInsertOrUpdate.setValueId(tagOption.getId());
                    tagToInsertOrUpdate.setValueLabelEnUs(tagOption.getLabel("en_US"));
                    tagToInsertOrUpdate.setValueLabelEnUk(tagOption.getLabel("en_UK"));
                    tagToInsertOrUpdate.setValueLabelFrCn(tagOption.getLabel("fr_CN"));
                    if (insertOrUpdateTag(tagToInsertOrUpdate) != null) {
                        idsOfTagsToKeep.add(tagToInsertOrUpdate.getId());
                    } else {
                        allTagsSaved = false;
                    }
                }
            } else {
                // Nothing else to do if we are a freetext field
                if (insertOrUpdateTag(tagToInsertOrUpdate) != null) {
                    idsOfTagsToKeep.add(tagToInsertOrUpdate.getId());
                } else {
                    allTagsSaved = false;
                }
            }
        }

        LOGGER.debug("All tags processed from server.");

        // Tags that we got from server update are the tags we want to keep.
        // All others should be deleted, unless a tag failed to save.
        if (allTagsSaved) {
            deleteUnusedTags(idsOfTagsToKeep);
        } else {
            LOGGER.warn("Some tags failed to save; skipping removal of unused tags.");
        }
    }

    /**
     * attempts to insert or update the given tag. If this is a multiselect, looks up record with
     * tag ID and value ID. If this is a freetext, looks up record with tag ID only.
     * @param tagData tag to insert or update
     * @return if tag was successfully inserted/updated, the tag itself with the ID updated. If not,
     * returns null.
     */
    Tag insertOrUpdateTag(Tag tagData) {
        try {
            Tag existingTag;
            // A null type makes the switch throw. The catch below turns that into a null return,
            // the same as an unlisted type.
            switch(tagData.getType()) {
                case MULTISELECT:
                    existingTag = tagDao.findTag(tagData.getTagId(), tagData.getValueId());
                    break;
                case FREETEXT:
                    existingTag = tagDao.findTag(tagData.getTagId());
                    break;
                default:
                    LOGGER.error("Given tag doesn't have tagType.");
                    return null;
            }

            if (existingTag != null) {
                // Reusing the stored row's id makes update target that row and keeps ids stable
                // across syncs.
                tagData.setId(existingTag.getId());
                tagDao.update(tagData);
                if(this.isEnhancedLogging) {
                    LOGGER.debug("Updated Tag: {}", tagData.toString());
                }
            } else {
                // A new id is generated only when no matching row exists.
                tagData.generateId();
                tagDao.insert(tagData);
                if(this.isEnhancedLogging) {
                    LOGGER.debug("Inserted Tag: {}", tagData.toString());
                }
            }
            return tagData;
        } catch(Exception e) {
            LOGGER.error("Failed to process tag: {}", tagData.toString(), e);
            return null;
        }
    }

    /**
     * Removes any tags from the database that are not in the list we want to keep.
     *
     * @param tagsToKeep the list of tags to keep.
     */
    void deleteUnusedTags(List<String> tagsToKeep){
        // A null result from getAll leaves the table untouched. contains on a List is linear, so
        // cost grows with stored rows times kept ids.
        List<Tag> allTags = tagDao.getAll();
        List<Tag> tagsToDelete = new ArrayList<>();

        if(allTags == null){
            return;
        }

        for(Tag t : allTags) {
            if(!tagsToKeep.contains(t.getId())) {
                tagsToDelete.add(t);
            }
        }

        for(Tag t : tagsToDelete) {
            tagDao.deleteTag(t.getId());
        }
    }
}
