/*
 * Owns an incident header's toolbar menu: it inflates the menu once per holder, adjusts it on each
 * bind, and handles item taps for the bound incident.
 */
package com.zalvidor.psx.capture.activity.gallery.adapter;

import android.view.Menu;

import com.zalvidor.psx.capture.data.summary.IncidentSummary;

public interface GalleryHeaderMenuController
{
    void inflateMenu(Menu menu);

    void bindMenu(Menu menu, IncidentSummary incident, boolean isEditModeEnabled, int childrenCount);

    boolean onMenuItemSelected(int itemId, IncidentSummary incident);
}
