/*
 * Adds an indeterminate look to a checkbox by swapping its button drawable. setIndeterminate saves
 * the normal drawable and shows the one from the buttonIndeterminate attribute. The next
 * setChecked call, including the one a toggle makes, restores the saved drawable and clears the
 * flag. The checked value is not changed while the box is indeterminate, so a toggle from that
 * state flips the earlier value.
 */
package com.zalvidor.psx.capture.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zalvidor.psx.capture.R;

/**
 * AppCompatCheckBox with support for indeterminate state.
 */
public class IndeterminateCheckBox extends AppCompatCheckBox {

    private boolean mIsIndeterminate;
    /**
     * mIndeterminate comes only from the buttonIndeterminate attribute. mDefaultDrawable is the
     * normal button drawable, captured in the three-argument constructor or on the first
     * setIndeterminate call.
     */
    private Drawable mIndeterminate, mDefaultDrawable;

    public IndeterminateCheckBox(Context context) {
        super(context);
    }

    public IndeterminateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsIndeterminate = false;
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.IndeterminateCheckBox,
                0, 0
        );
        if (attributeArray.hasValue(R.styleable.IndeterminateCheckBox_buttonIndeterminate)) {
            mIndeterminate = attributeArray.getDrawable(R.styleable.IndeterminateCheckBox_buttonIndeterminate);
        }
        attributeArray.recycle();
    }

    public IndeterminateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsIndeterminate = false;
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.IndeterminateCheckBox,
                defStyleAttr, 0
        );
        if (attributeArray.hasValue(R.styleable.IndeterminateCheckBox_buttonIndeterminate)) {
            mIndeterminate = attributeArray.getDrawable(R.styleable.IndeterminateCheckBox_buttonIndeterminate);
            mDefaultDrawable = getButtonDrawable();
        }
        attributeArray.recycle();
    }

    @Override
    public void setChecked(final boolean checked) {
        // Leaves the indeterminate look even when the new checked value equals the current one,
        // since the restore happens before super.setChecked.
        if (mIsIndeterminate) {
            mIsIndeterminate = false;
            if (null != mDefaultDrawable) {
                setButtonDrawable(mDefaultDrawable);
            }
        }
        super.setChecked(checked);
    }

    public void setIndeterminate() {
        mIsIndeterminate = true;
        // Only the first save counts, so calling setIndeterminate twice never stores the
        // indeterminate drawable as the default.
        if (null == mDefaultDrawable) {
            mDefaultDrawable = getButtonDrawable();
        }
        setButtonDrawable(mIndeterminate);
    }

}
