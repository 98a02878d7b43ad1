/*
 * Holds the five per-state import counts shown above the import list, so a header can be checked
 * for all-zero and compared with a newer copy.
 */
package com.zalvidor.psx.capture.activity.importer;

import com.zalvidor.psx.capture.data.ViewComparable;

class ImportListHeaderViewModel implements ViewComparable<ImportListHeaderViewModel> {
    int importsQueued;
    int importsProcessing;
    int importsComplete;
    int importsRequiringMetadata;
    int importsFailed;

    boolean isEmpty() {
        return importsQueued == 0 &&
                importsProcessing == 0 &&
                importsComplete == 0 &&
                importsRequiringMetadata == 0 &&
                importsFailed == 0;
    }

    @Override
    public boolean isTheSame(ImportListHeaderViewModel newItem) {
        // Any two headers count as the same item, so only the count comparison below decides
        // whether the header changed.
        return true;
    }

    @Override
    public boolean isContentsTheSame(ImportListHeaderViewModel newItem) {
        return importsQueued == newItem.importsQueued &&
                importsProcessing == newItem.importsProcessing &&
                importsComplete == newItem.importsComplete &&
                importsRequiringMetadata == newItem.importsRequiringMetadata &&
                importsFailed == newItem.importsFailed;
    }
}
