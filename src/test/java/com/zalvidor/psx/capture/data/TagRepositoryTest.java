/*
 * Syncs tags from the server into the tag table with TagRepository.updateTagsFromServer, then
 * reads every row back through the tag DAO. Tags are stubbed as anonymous TagData objects built
 * from labels maps and options. A first sync stores one row per option of the multi-select tag and
 * a single row for the free text tag. A second sync with renamed labels and a dropped option must
 * keep row ids and delete the dropped row.
 */
package com.zalvidor.psx.capture.data;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagType;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.vaultcomms.TagData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The tags the server sends replace the stored ones: a row per value of a multi-select tag, one
 * row for a free text tag, ids kept across syncs and tags the server dropped deleted.
 */
@RunWith(HostRunner.class)
public class TagRepositoryTest {

    @Test
    public void serverTagsReplaceTheStoredOnes() throws Exception {
        // The provider comes from getInstance, so its repository and database are the ones the app
        // uses.
        CaptureDataProvider provider = CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication());
        TagRepository tags = provider.getTagRepository();
        // Labels map the language keys en_US, en_UK and fr_CN to the tag-label and value-label
        // columns checked below.
        TagData color = tag("color", "multiselect", labels("Colour", "Colour UK", "Couleur"),
                option("red", labels("Red", "Red UK", "Rouge")), option("blue", labels("Blue", "Blue UK", "Bleu")));
        // With no options, getOptions returns null, and the free text tag is stored as one row
        // with a null value id.
        TagData note = tag("note", "freetext", labels("Note", "Note UK", "Remarque"));
        // The sync runs on the data thread and is waited for before reading.
        onDataThread(provider, () -> { tags.updateTagsFromServer(Arrays.asList(color, note)); return null; });

        // Rows are keyed tagId/valueId. A null value id concatenates as the text null, giving
        // note/null.
        Map<String, Tag> stored = byValue(onDataThread(provider, () -> provider.getDatabase().tagDao().getAll()));
        // Two colour options plus one free text row make 3.
        assertEquals(3, stored.size());
        Tag red = stored.get("color/red");
        assertEquals(TagType.MULTISELECT, red.getType());
        // The language column comes from getDefaultLanguage, which is en_US for both stubs.
        assertEquals("en_US", red.getLanguage());
        assertEquals("Colour", red.getTagLabelEnUs());
        assertEquals("Colour UK", red.getTagLabelEnUk());
        assertEquals("Couleur", red.getTagLabelFrCn());
        assertEquals("Red", red.getValueLabelEnUs());
        assertEquals("Red UK", red.getValueLabelEnUk());
        assertEquals("Rouge", red.getValueLabelFrCn());
        // A free text row has no value labels, so the en_US value label is null.
        Tag freeText = stored.get("note/null");
        assertEquals(TagType.FREETEXT, freeText.getType());
        assertNull(freeText.getValueLabelEnUs());

        // A second sync updates rows in place and drops what the server no longer sends.
        TagData renamed = tag("color", "multiselect", labels("Color", "Colour UK", "Couleur"),
                option("red", labels("Red", "Red UK", "Rouge")));
        // The second sync has only the red option and a new en_US tag label. The blue row should
        // go and red should be updated.
        onDataThread(provider, () -> { tags.updateTagsFromServer(Arrays.asList(renamed, note)); return null; });
        Map<String, Tag> after = byValue(onDataThread(provider, () -> provider.getDatabase().tagDao().getAll()));
        // The TreeSet sorts the keys, so the comparison doesn't depend on the DAO's row order.
        assertEquals(Arrays.asList("color/red", "note/null"), new ArrayList<>(new TreeSet<>(after.keySet())));
        // The row id survives the resync, so stored links to this row are not orphaned.
        assertEquals(red.getId(), after.get("color/red").getId());
        assertEquals("Color", after.get("color/red").getTagLabelEnUs());
        assertEquals(freeText.getId(), after.get("note/null").getId());
    }

    /**
     * A later row with the same tagId/valueId key replaces an earlier one.
     */
    private static Map<String, Tag> byValue(List<Tag> tags) {
        Map<String, Tag> map = new HashMap<>();
        for (Tag tag : tags) map.put(tag.getTagId() + "/" + tag.getValueId(), tag);
        return map;
    }

    /**
     * Builds the label map the stubs return for both the tag and its options.
     */
    private static Map<String, String> labels(String enUs, String enUk, String frCn) {
        Map<String, String> labels = new HashMap<>();
        labels.put("en_US", enUs);
        labels.put("en_UK", enUk);
        labels.put("fr_CN", frCn);
        return labels;
    }

    private static TagData.TagOption option(String id, Map<String, String> labels) {
        return new TagData.TagOption() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public Map<String, String> getLabels() {
                return labels;
            }
        };
    }

    /**
     * Stubs TagData with a fixed default language of en_US; the type string is passed through as
     * given.
     */
    private static TagData tag(String id, String type, Map<String, String> labels, TagData.TagOption... options) {
        return new TagData() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getType() {
                return type;
            }

            @Override
            public Map<String, String> getLabels() {
                return labels;
            }

            @Override
            public String getDefaultLanguage() {
                return "en_US";
            }

            @Override
            public List<TagOption> getOptions() {
                // A null rather than an empty list is returned for no options, which is the free
                // text case.
                return options.length == 0 ? null : Arrays.asList(options);
            }
        };
    }
}
