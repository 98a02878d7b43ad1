package com.zalvidor.psx.capture.data.model;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * A tag the server defines, as one selectable row: a multi-select tag has one row per value, a
 * free text tag a single row without a value. Labels are kept per language.
 */
@Entity(tableName = "tags")
public class Tag extends BaseModel {

    /** The server's id of the tag. */
    @ColumnInfo(name = "tag_id")
    private String tagId;

    /** The server's id of the value, or null for a free text tag. */
    @ColumnInfo(name = "value_id")
    private String valueId;

    @ColumnInfo(name = "type")
    private TagType type;

    /** The tag's default language, such as "en_US". */
    @ColumnInfo(name = "language")
    private String language;

    @ColumnInfo(name = "tag_label_en_us")
    private String tagLabelEnUs;

    @ColumnInfo(name = "tag_label_en_uk")
    private String tagLabelEnUk;

    @ColumnInfo(name = "tag_label_fr_cn")
    private String tagLabelFrCn;

    @ColumnInfo(name = "value_label_en_us")
    private String valueLabelEnUs;

    @ColumnInfo(name = "value_label_en_uk")
    private String valueLabelEnUk;

    @ColumnInfo(name = "value_label_fr_cn")
    private String valueLabelFrCn;

    public Tag() {
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getValueId() {
        return valueId;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public TagType getType() {
        return type;
    }

    public void setType(TagType type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTagLabelEnUs() {
        return tagLabelEnUs;
    }

    public void setTagLabelEnUs(String tagLabelEnUs) {
        this.tagLabelEnUs = tagLabelEnUs;
    }

    public String getTagLabelEnUk() {
        return tagLabelEnUk;
    }

    public void setTagLabelEnUk(String tagLabelEnUk) {
        this.tagLabelEnUk = tagLabelEnUk;
    }

    public String getTagLabelFrCn() {
        return tagLabelFrCn;
    }

    public void setTagLabelFrCn(String tagLabelFrCn) {
        this.tagLabelFrCn = tagLabelFrCn;
    }

    public String getValueLabelEnUs() {
        return valueLabelEnUs;
    }

    public void setValueLabelEnUs(String valueLabelEnUs) {
        this.valueLabelEnUs = valueLabelEnUs;
    }

    public String getValueLabelEnUk() {
        return valueLabelEnUk;
    }

    public void setValueLabelEnUk(String valueLabelEnUk) {
        this.valueLabelEnUk = valueLabelEnUk;
    }

    public String getValueLabelFrCn() {
        return valueLabelFrCn;
    }

    public void setValueLabelFrCn(String valueLabelFrCn) {
        this.valueLabelFrCn = valueLabelFrCn;
    }

    // Only the server ids are printed; empty ones are skipped.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Tag{");
        builder.append(super.toString());
        if (!TextUtils.isEmpty(tagId)) {
            builder.append(", tagId=");
            builder.append(tagId);
        }
        if (!TextUtils.isEmpty(valueId)) {
            builder.append(", valueId=");
            builder.append(valueId);
        }
        builder.append('}');
        return builder.toString();
    }
}
