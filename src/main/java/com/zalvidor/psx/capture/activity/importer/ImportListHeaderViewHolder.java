/*
 * Binds the header at the top of the review list. When any imports failed, it shows the error
 * title and a pluralized failure message; otherwise it hides both error views.
 */
package com.zalvidor.psx.capture.activity.importer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;

/**
 * ViewHolder that holds all of the views for the top portion of the review page.
 */
class ImportListHeaderViewHolder extends RecyclerView.ViewHolder {
    private final Context context;

    private final TextView statusMessage;
    private final TextView errorHeader;
    private final TextView errorMessage;

    ImportListHeaderViewHolder(Context context, final View itemView) {
        super(itemView);

        this.context = context;

        statusMessage = itemView.findViewById(R.id.import_review_instructions);
        errorHeader = itemView.findViewById(R.id.import_review_fragment_error_title);
        errorMessage = itemView.findViewById(R.id.import_review_fragment_error_message);
    }

    void bindData(ImportListHeaderViewModel status) {
        // The count is passed twice, once to choose the plural form and once as the format
        // argument, e.g. 2 failures selects the plural string with 2 inserted.
        if (status.importsFailed > 0) {
            errorHeader.setVisibility(View.VISIBLE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(context.getResources().getQuantityString(R.plurals.import_media_failure, status.importsFailed, status.importsFailed));
        } else {
            // GONE collapses the error area when nothing failed and clears what a previous bind
            // showed.
            errorHeader.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
        }
    }
}
