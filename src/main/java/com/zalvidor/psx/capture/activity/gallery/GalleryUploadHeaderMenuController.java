/*
 * Supplies the upload gallery's per-incident header menu and routes its select-incident action to
 * an UploadMenuListener. bindMenu keeps the select item visible at all times and shows the other
 * items only outside edit mode. onMenuItemSelected handles only the select item and passes the
 * incident id on.
 */
package com.zalvidor.psx.capture.activity.gallery;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryHeaderMenuController;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;

public class GalleryUploadHeaderMenuController implements GalleryHeaderMenuController {

    private final MenuInflater menuInflater;
    private final UploadMenuListener listener;

    public GalleryUploadHeaderMenuController(Context context, UploadMenuListener listener) {
        this.menuInflater = new MenuInflater(context);
        this.listener = listener;
    }

    @Override
    public void inflateMenu(Menu menu) {
        menuInflater.inflate(R.menu.gallery_upload_incident_menu, menu);
    }

    @Override
    public void bindMenu(Menu menu, IncidentSummary incidentSummary, boolean editModeEnabled, int childCount) {
        // Every item is checked on each bind, so visibility follows edit mode as it toggles.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.gallery_header_select_incident) {
                item.setVisible(true);
            } else {
                item.setVisible(!editModeEnabled);
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int menuId, IncidentSummary incidentSummary) {
        if (menuId == R.id.gallery_header_select_incident) {
            listener.onSelectIncident(incidentSummary.incidentId);
            return true;
        }
        // Returning false leaves other menu ids to other handlers.
        return false;
    }

    /**
     * Implemented by GalleryUploadFragment, which adds the incident's media to its selection.
     */
    public interface UploadMenuListener {
        void onSelectIncident(String incidentId);
    }
}
