/*
 * Holds one row of a tag list: either a header that has only a name, or a tag with an id, the
 * header it belongs to, a name and a three-state check value. Each of the two static factories
 * picks one private constructor. After that, only the check value can change, through setChecked.
 * equals and areTheSame separate which row this is from what the row shows.
 */
package com.zalvidor.psx.capture.ui.fragment.tageditor;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

class TagModel {
    static final int CHECKED_NO = 0;
    static final int CHECKED_INDETERMINATE = 1;
    static final int CHECKED_YES = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CHECKED_NO, CHECKED_INDETERMINATE, CHECKED_YES})
    @interface Checked {
    }

    private final String mId;
    private final boolean mIsHeader;
    private final String mHeaderName;
    private final String mTagName;
    private int mChecked;

    /**
     * Create a header for a list of tags.
     */
    static TagModel newHeader(String name) {
        return new TagModel(name);
    }

    /**
     * Create a tag.
     */
    static TagModel newTag(String id, String header, String tagName, @Checked int checked) {
        return new TagModel(id, header, tagName, checked);
    }

    /**
     * A header uses its name as both id and header name and leaves the tag name null, so
     * getDisplayName returns the name and getTag returns null.
     */
    private TagModel(String id) {
        mId = id;
        mHeaderName = id;
        mTagName = null;
        mIsHeader = true;
        mChecked = CHECKED_NO;
    }

    private TagModel(String id, String header, String tagName, @Checked int checked) {
        mId = id;
        mHeaderName = header;
        mTagName = tagName;
        mIsHeader = false;
        mChecked = checked;
    }

    String getHeader() {
        return mHeaderName;
    }

    String getTag() {
        return mTagName;
    }

    String getDisplayName() {
        return mIsHeader ? mHeaderName : mTagName;
    }

    int getChecked() {
        return mChecked;
    }

    String getId() {
        return mId;
    }

    boolean isHeader() {
        return mIsHeader;
    }

    void setChecked(@Checked int checked) {
        mChecked = checked;
    }

    /**
     * Matches by kind and id only, so a header and a tag with the same id never match.
     */
    public boolean equals(TagModel t) {
        return (isHeader() == t.isHeader()) && mId.equals(t.mId);
    }

    /**
     * Compares what a row shows rather than which row it is. For example, a tag whose check value
     * went from CHECKED_NO to CHECKED_YES still matches its old copy by equals, but not here.
     */
    boolean areTheSame(TagModel t) {
        if (isHeader()) {
            return TextUtils.equals(mHeaderName, t.mHeaderName);
        } else {
            return TextUtils.equals(mTagName, t.mTagName) && (mChecked == t.mChecked);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.US, "TagModel{id=%s, header=%s, tag=%s, isHeader=%b, checked=%d}", mId, mHeaderName, mTagName, mIsHeader, mChecked);
    }
}
