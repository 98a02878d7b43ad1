/*
 * Builds and drives the action menu shown in each incident's header in the gallery. It inflates a
 * menu resource, and on each bind it sets every item's visibility from the edit mode, the header's
 * child count and the incident's fields. When an item is chosen it forwards the incident's ID,
 * plus its name for a rename, to a DisplayMenuListener and reports whether it handled the item.
 * The only state is the inflater and the listener, both fixed at construction.
 */
package com.zalvidor.psx.capture.activity.gallery;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryHeaderMenuController;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;

class GalleryDisplayHeaderMenuController implements GalleryHeaderMenuController {

    private final MenuInflater menuInflater;
    private final DisplayMenuListener listener;

    GalleryDisplayHeaderMenuController(Context context, DisplayMenuListener listener) {
        // The inflater is made from the given context at construction and reused for every header.
        this.menuInflater = new MenuInflater(context);
        this.listener = listener;
    }

    @Override
    public void inflateMenu(Menu menu) {
        menuInflater.inflate(R.menu.gallery_display_incident_menu, menu);
    }

    @Override
    public void bindMenu(Menu menu, IncidentSummary incidentSummary, boolean isEditMode, int childCount) {
        // Visibility is worked out again for every item on each bind, so rebinding after an
        // edit-mode change updates the whole menu.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            int id = menuItem.getItemId();

            if (id == R.id.gallery_header_add_tags) {
                // Always show this item in the action bar when it is visible.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Tags and upload need children and normal mode; in edit mode only select stays,
                // and only if there are children.
                menuItem.setVisible(!isEditMode && childCount > 0);
            } else if (id == R.id.gallery_header_upload_incident) {
                menuItem.setVisible(!isEditMode && childCount > 0);
            } else if (id == R.id.gallery_header_select_incident) {
                menuItem.setVisible(childCount > 0);
            } else if(id == R.id.gallery_header_set_as_default_incident) {
                // Hidden for an incident whose incidentId is null.
                menuItem.setVisible(!isEditMode && incidentSummary.incidentId != null);
            } else if (id == R.id.gallery_header_delete_empty_incident) {
                // Uses the summary's mediaCount rather than childCount. For example, an incident
                // with 0 media shows delete in normal mode but hides tags, upload and select.
                menuItem.setVisible(!isEditMode && incidentSummary.mediaCount <= 0);
            } else {
                // Any other item, including rename, shows only outside edit mode.
                menuItem.setVisible(!isEditMode);
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int id, IncidentSummary incidentSummary) {
        if (id == R.id.gallery_header_add_tags) {
            listener.onEditIncidentTags(incidentSummary.incidentId);
            return true;
        } else if (id == R.id.gallery_header_rename_incident) {
            listener.onRenameIncident(incidentSummary.incidentId, incidentSummary.name);
            return true;
        } else if (id == R.id.gallery_header_select_incident) {
            listener.onSelectIncident(incidentSummary.incidentId);
            return true;
        } else if (id == R.id.gallery_header_upload_incident) {
            listener.onUploadIncident(incidentSummary.incidentId);
            return true;
        } else if (id == R.id.gallery_header_set_as_default_incident) {
            listener.onSetIncidentAsDefault(incidentSummary.incidentId);
            return true;
        } else if (id == R.id.gallery_header_delete_empty_incident) {
            listener.onDeleteEmptyIncident(incidentSummary.incidentId);
            return true;
        } else {
            // False tells the caller that this item was not handled here.
            return false;
        }
    }

    /**
     * The fragment implements these callbacks; each receives the ID of the incident whose header
     * menu was used.
     */
    public interface DisplayMenuListener {

        void onEditIncidentTags(String incidentId);

        void onRenameIncident(String incidentId, String incidentName);

        void onSelectIncident(String incidentId);

        void onUploadIncident(String incidentId);

        void onSetIncidentAsDefault(String incidentId);

        void onDeleteEmptyIncident(String incidentId);

    }

}
