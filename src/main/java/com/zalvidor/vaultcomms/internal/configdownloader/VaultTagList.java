/*
 * Parses the vault tags API's JSON into tags and their selectable values, exposed through TagData
 * and TagOption. fromJson reads the document, and the list sits under the data key. Each Tag reads
 * its type, language, labels and values from the nested attributes object.
 */
package com.zalvidor.vaultcomms.internal.configdownloader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvidor.vaultcomms.TagData;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaultTagList {
    @Expose
    @SerializedName("data")
    public List<Tag> tags;

    /**
     * Copying into a new ArrayList turns the List<Tag> into a List<TagData>, and gives the caller
     * a list it can change without touching this object.
     */
    List<TagData> getTagDataList() {
        return new ArrayList<>(tags);
    }

    static VaultTagList fromJson(String json) {
        return GsonSingleton.getGson().fromJson(json, VaultTagList.class);
    }

    public static class Tag implements TagData {
        @Expose
        public String id;
        @Expose
        public String type;
        @Expose
        public Tag.TagAttribute attributes;

        public static class TagAttribute {
            @Expose
            public String type;
            @Expose
            @SerializedName("default-lang")
            public String defaultLanguage;
            @Expose
            public TagLabel labels;
            @Expose
            public List<TagValue> values;

            public static class TagLabel {
                @Expose
                @SerializedName("en_US")
                public String enUs;
                @Expose
                @SerializedName("en_UK")
                public String enUk;
                @Expose
                @SerializedName("fr_CN")
                public String frCn;

                /**
                 * Adds only the languages present in the JSON, keyed by the same names as the JSON
                 * keys; with just en_US set the map has one entry.
                 */
                Map<String, String> getLabelMap() {
                    Map<String, String> result = new HashMap<>();

                    if (enUs != null)
                        result.put("en_US", this.enUs);

                    if (enUk != null)
                        result.put("en_UK", this.enUk);

                    if (frCn != null)
                        result.put("fr_CN", this.frCn);

                    return result;
                }
            }

            public static class TagValue implements TagOption {
                @Expose
                public String id;
                @Expose
                public TagLabel labels;

                public String getId() {
                    return id;
                }

                public Map<String, String> getLabels() {
                    return labels.getLabelMap();
                }
            }
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return attributes.type;
        }

        public String getDefaultLanguage() {
            return attributes.defaultLanguage;
        }

        public Map<String, String> getLabels() { return attributes.labels.getLabelMap(); }

        /**
         * Returns null, not an empty list, when the tag has no values key, so callers must check
         * for null; otherwise it returns a copy typed as List<TagOption>.
         */
        public List<TagOption> getOptions() {
            if (attributes.values == null) {
                return null;
            } else {
                return new ArrayList<>(attributes.values);
            }
        }
    }
}
