/*
 * Row holder for the license list: binding puts a title in the row's text view and makes a click
 * anywhere on the row pass that title to an optional callback.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;

class OpenSourceViewHolder extends RecyclerView.ViewHolder {

    OpenSourceViewHolder(@NonNull final View itemView) {
        super(itemView);
    }

    /**
     * With a null listener the row still receives clicks but does nothing with them.
     */
    void bind(final String title, @Nullable final OnItemClicked listener) {
        final TextView license = itemView.findViewById(R.id.license_title);
        license.setText(title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.onItemClicked(title);
                }
            }
        });
    }

    /**
     * Callback that receives the title string of the clicked row.
     */
    public interface OnItemClicked {
        void onItemClicked(String item);
    }
}
