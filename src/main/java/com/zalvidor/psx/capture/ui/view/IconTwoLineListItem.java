package com.zalvidor.psx.capture.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvidor.psx.capture.R;

/**
 * Simple less noisy representation of a two line list item in a list view at the expensive of host of options.
 * Each list item supports a primary and a secondary string and an optional start aligned icon;
 */
public class IconTwoLineListItem extends ConstraintLayout {

    private ImageView icon;
    private TextView primaryTextView;
    private TextView secondaryTextView;

    /**
     * Inflates with attachToRoot true, so the children can be found by id right after.
     */
    public IconTwoLineListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.icon_two_line_list_item, this, true);

        icon = findViewById(R.id.list_item_icon);
        primaryTextView = findViewById(R.id.list_item_primary_text);
        secondaryTextView = findViewById(R.id.list_item_secondary_text);

        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.IconTwoLineListItem,
            0, 0
        );
        try {
            // Set the icon first, this sets the layout for the expanded text view.
            setIcon(attributeArray.getResourceId(R.styleable.IconTwoLineListItem_icon, Integer.MIN_VALUE));
            setPrimaryText(attributeArray.getString(R.styleable.IconTwoLineListItem_primaryText));
            // This runs after setIcon, so it decides the secondary line's final visibility. The
            // line shows whenever the text is non-empty, even without an icon.
            setSecondaryText(attributeArray.getString(R.styleable.IconTwoLineListItem_secondaryText));
        } finally {
            // Recycled in finally so the TypedArray is returned even if the drawable lookup
            // throws.
            attributeArray.recycle();
        }
    }


    /**
     * Set the resource id for the start aligned icon.
     * Setting this resource id to MIN_VALUE hides the icon.
     * @param drawable - drawable resource id.
     */
    public void setIcon(int drawable) {
        // MIN_VALUE means no icon.
        boolean hideIcon = (Integer.MIN_VALUE == drawable);
        // Only the icon view is toggled here. With no icon it is hidden; the secondary line is
        // left to setSecondaryText.
        icon.setVisibility(hideIcon ? GONE : VISIBLE);

        // Set drawable only if an icon was given.
        if (!hideIcon) {
            // Throws Resources.NotFoundException for an id that is not a drawable.
            Drawable image = getContext().getResources().getDrawable(drawable, getContext().getTheme());
            icon.setImageDrawable(image);
        }
    }


    /**
     * Set the primary text for the list item.
     * @param text Text to display.
     */
    public void setPrimaryText(String text) {
        boolean hidePrimary = TextUtils.isEmpty(text);
        // Null and empty both become "", and the primary line stays visible either way.
        primaryTextView.setText(hidePrimary ? "" : text);
    }

    /**
     * Set the secondary text for the list item.
     * @param text Text to display.
     */
    public void setSecondaryText(String text) {
        boolean hideSecondary = TextUtils.isEmpty(text);
        // Empty or null secondary text collapses the line with GONE.
        secondaryTextView.setVisibility(hideSecondary ? GONE : VISIBLE);
        secondaryTextView.setText(hideSecondary ? "" : text);
    }

    /**
     * Allow the primary text to occupy up to 2 lines.
     */
    public void setPrimaryTextTwoLines() {
        primaryTextView.setMaxLines(2);
    }

}
