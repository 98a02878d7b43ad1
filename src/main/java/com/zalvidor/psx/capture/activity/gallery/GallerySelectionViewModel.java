/*
 * Tracks the gallery's edit mode and selected media ids as LiveData so views redraw on change. One
 * HashSet is mutated in place, and each change sets that same set again so observers fire. Adding
 * ids turns edit mode on, and removing the last id or leaving edit mode empties the selection.
 */
package com.zalvidor.psx.capture.activity.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the gallery edit mode and the set of selected media ids.
 */

public class GallerySelectionViewModel extends ViewModel {

    private final MutableLiveData<Boolean> isEditMode = new MutableLiveData<>();
    private final MutableLiveData<Set<String>> selectedIds;

    public GallerySelectionViewModel() {
        // Both values start non-null, so the methods below can call getValue() without null
        // checks.
        isEditMode.setValue(false);
        selectedIds = new MutableLiveData<>();
        selectedIds.setValue(new HashSet<>());
    }

    LiveData<Boolean> isEditMode() {
        return isEditMode;
    }

    LiveData<Set<String>> getSelectedIds() {
        return selectedIds;
    }

    void addToSelection(String... ids) {
        // Enable or update selection set
        if (!isEditMode.getValue() && ids.length > 0) {
            isEditMode.setValue(true);
        }

        Set<String> set = selectedIds.getValue();
        Collections.addAll(set, ids);

        // Setting the unchanged instance is what notifies observers, because the set itself was
        // already changed above.
        selectedIds.setValue(set);
    }

    void removeFromSelection(String... ids) {
        Set<String> set = selectedIds.getValue();

        for (String id : ids) {
            set.remove(id);
        }

        // Edit mode ends once nothing is selected: selecting a and b, then removing both, turns it
        // off.
        if (set.isEmpty()) {
            isEditMode.setValue(false);
        }

        selectedIds.setValue(set);
    }

    void setEditMode(boolean editMode) {
        isEditMode.setValue(editMode);

        if (!editMode) {
            selectedIds.getValue().clear();
            selectedIds.setValue(selectedIds.getValue());
        }
    }
}
