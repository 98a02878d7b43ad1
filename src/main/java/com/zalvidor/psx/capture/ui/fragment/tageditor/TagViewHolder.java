/*
 * Binds a TagModel to a list row, showing its display name and, for tag rows, mirroring its check
 * value in an IndeterminateCheckBox. A tap on the row or on the box writes CHECKED_YES or
 * CHECKED_NO back into the model. It then reports the tag id and the new state to the listener
 * passed in at construction.
 */
package com.zalvidor.psx.capture.ui.fragment.tageditor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.ui.view.IndeterminateCheckBox;

class TagViewHolder extends RecyclerView.ViewHolder {
    private final TextView mText;
    private final IndeterminateCheckBox mCheckBox;

    interface OnTagSelectedListener {
        void onTagSelected(String tagId, boolean checked);
    }

    private OnTagSelectedListener mListener;

    TagViewHolder(final View view, OnTagSelectedListener listener) {
        super(view);
        mListener = listener;
        mText = view.findViewById(R.id.tag_name);
        mCheckBox = view.findViewById(R.id.tag_checkbox);
    }

    void setModel(final TagModel tag) {
        mText.setText(tag.getDisplayName());
        // Clears the listeners from the previously bound model first, so setting the box's state
        // below does not fire them or write into the wrong model.
        itemView.setOnClickListener(null);
        if (null != mCheckBox) mCheckBox.setOnCheckedChangeListener(null);

        final boolean isHeader = tag.isHeader();
        if (!isHeader) {
            if (null != mCheckBox) {
                if (tag.getChecked() == TagModel.CHECKED_INDETERMINATE) {
                    mCheckBox.setIndeterminate();
                } else {
                    mCheckBox.setChecked(tag.getChecked() != TagModel.CHECKED_NO);
                }
                // A row click toggles the box, so both tap paths end in the same change listener.
                // From the indeterminate state the toggle flips whatever checked value the box
                // held before.
                itemView.setOnClickListener(v -> mCheckBox.toggle());
                mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    tag.setChecked(isChecked ? TagModel.CHECKED_YES : TagModel.CHECKED_NO);
                    if (null != mListener) mListener.onTagSelected(tag.getId(), isChecked);
                });
            }
        }
    }
}
