/*
 * Checks two pieces the gallery screens use, without starting an activity. The first is the
 * selection view model, whose edit mode follows whether anything is selected. The second is the
 * header menu controller, whose visible items depend on the incident's id, its media count and
 * edit mode. Visible items are collected in menu order, so the expected lists fix that order too.
 */
package com.zalvidor.psx.capture.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The selection and edit-mode rules the gallery screens rest on, and what an incident header offers.
 */
@RunWith(HostRunner.class)
public class GallerySelectionRulesTest {

    @Test
    public void selectingEntersEditModeAndDeselectingTheLastOrLeavingClearsIt() {
        GallerySelectionViewModel selection = new GallerySelectionViewModel();
        // An add with no ids selects nothing, so edit mode stays off.
        selection.addToSelection();
        assertFalse(selection.isEditMode().getValue());

        selection.addToSelection("a", "b");
        assertTrue(selection.isEditMode().getValue());
        selection.removeFromSelection("a");
        assertTrue(selection.isEditMode().getValue());
        // Removing the last selected id turns edit mode off by itself.
        selection.removeFromSelection("b");
        assertFalse(selection.isEditMode().getValue());

        selection.addToSelection("c");
        // Leaving edit mode clears the selection, and entering it again starts empty instead of
        // restoring "c".
        selection.setEditMode(false);
        assertTrue(selection.getSelectedIds().getValue().isEmpty());
        selection.setEditMode(true);
        assertEquals(Collections.emptySet(), selection.getSelectedIds().getValue());
    }

    @Test
    public void incidentHeaderOffersWhatFitsTheIncidentAndTheMode() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        GalleryDisplayHeaderMenuController controller = new GalleryDisplayHeaderMenuController(context, null);
        Menu menu = new Toolbar(context).getMenu();
        controller.inflateMenu(menu);

        // With two media and outside edit mode, every item except delete is shown.
        controller.bindMenu(menu, incident("a", 2), false, 2);
        assertEquals(Arrays.asList(R.id.gallery_header_add_tags, R.id.gallery_header_rename_incident,
                R.id.gallery_header_select_incident, R.id.gallery_header_upload_incident,
                R.id.gallery_header_set_as_default_incident), visible(menu));
        // With no media, tags, select and upload are hidden and delete appears.
        controller.bindMenu(menu, incident("a", 0), false, 0);
        assertEquals(Arrays.asList(R.id.gallery_header_rename_incident, R.id.gallery_header_set_as_default_incident,
                R.id.gallery_header_delete_empty_incident), visible(menu));
        // An incident with a null id is not offered as default.
        controller.bindMenu(menu, incident(null, 2), false, 2);
        assertFalse(visible(menu).contains(R.id.gallery_header_set_as_default_incident));
        // In edit mode only the select item remains, whatever the incident holds.
        controller.bindMenu(menu, incident("a", 2), true, 2);
        assertEquals(Collections.singletonList(R.id.gallery_header_select_incident), visible(menu));
    }

    private static IncidentSummary incident(String id, int media) {
        return new IncidentSummary(id, "name", new Date(), false, media, media, 0, 0);
    }

    private static List<Integer> visible(Menu menu) {
        // Collects the ids of the visible items in menu order.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }
}
