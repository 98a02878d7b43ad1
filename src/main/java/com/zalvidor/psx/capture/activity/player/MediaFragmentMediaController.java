/*
 * Media controller that, on creation, sets its own FrameLayout bottom margin to the platform's
 * navigation bar height so it sits above that bar.
 */
package com.zalvidor.psx.capture.activity.player;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * So we don't get hidden by the nav bar, we have to override the margin of this
 * obnoxious media controller
 */
public class MediaFragmentMediaController extends MediaController {
    private static final String TYPE_DIMEN_NAME = "dimen";
    private static final String ID_NAV_BAR_HEIGHT = "navigation_bar_height";
    private static final String PACKAGE_NAME = "android";

    public MediaFragmentMediaController(Context c) {
        super(c);
        setBottomMargin();
    }

    private void setBottomMargin() {
        int bottomMargin = 0;

        Resources resources = getContext().getResources();
        // The platform dimen is looked up by name; getIdentifier returns 0 when it does not exist,
        // which leaves the margin at 0 instead of failing.
        int id = resources.getIdentifier(ID_NAV_BAR_HEIGHT, TYPE_DIMEN_NAME, PACKAGE_NAME);
        if (id > 0) {
            bottomMargin = resources.getDimensionPixelSize(id);
        }

        // Full width and content height; only the bottom margin is set, so the other edges stay at
        // zero.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        setLayoutParams(layoutParams);
    }
}
