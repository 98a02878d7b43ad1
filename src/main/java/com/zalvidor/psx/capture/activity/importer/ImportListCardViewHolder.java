/*
 * Binds one imported media card: preview image, progress bar, filename, created date with a
 * missing-date error, and a remove button. User actions are reported to the listeners as the media
 * id captured during the most recent bindMedia, so a recycled holder reports the item it currently
 * shows. Removing asks for confirmation first, while a click on the date goes straight to the edit
 * listener.
 */
package com.zalvidor.psx.capture.activity.importer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.core.PreviewLoader;

import java.text.DateFormat;

class ImportListCardViewHolder extends RecyclerView.ViewHolder {
    /**
     * Callback receiving the id of the media the card is currently bound to.
     */
    interface Listener {
        void onEvent(String mediaId);
    }

    private Context context;
    private ImageView previewImage;
    private TextView filename;
    private EditText createdDate;
    private ImageButton removeItemButton;
    private ProgressBar progressBar;
    private TextInputLayout createdDateWrapper;
    /**
     * Formats the creation date as a medium date with a short time in the default locale.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private String mediaId;
    private Listener createdDateEditListener;
    private Listener removeItemListener;

    ImportListCardViewHolder(Context context, final View itemView, Listener editDateListener, Listener removeItemListener) {
        super(itemView);

        this.context = context;
        this.createdDateEditListener = editDateListener;
        this.removeItemListener = removeItemListener;

        previewImage = itemView.findViewById(R.id.import_card_preview_image);
        filename = itemView.findViewById(R.id.import_card_filename);
        createdDate = itemView.findViewById(R.id.import_card_created_date);
        createdDateWrapper = itemView.findViewById(R.id.import_card_created_date_wrapper);
        removeItemButton = itemView.findViewById(R.id.import_card_remove_button);
        progressBar = itemView.findViewById(R.id.import_card_progress_bar);
    }

    void bindMedia(ImportListCardViewModel media) {
        // Captured on every bind so the click handlers below report this item's id and not one
        // from an earlier bind.
        mediaId = media.getPresentableMedia().getId();

        PreviewLoader.load(context,
                media.getPresentableMedia(),
                previewImage,
                PreviewLoader.PreviewType.PREVIEW);

        // Progress is treated as a percentage out of 100. For example, 40 shows a 40% bar, and 100
        // or more hides the bar with INVISIBLE, which keeps its layout space.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(media.getProgress());
        progressBar.setVisibility(media.getProgress() >= 100 ? View.INVISIBLE : View.VISIBLE);

        filename.setText(media.getLabel());
        // A null or empty label collapses the filename view entirely.
        filename.setVisibility(TextUtils.isEmpty(media.getLabel()) ? View.GONE : View.VISIBLE);

        if (media.getCreationDate() != null) {
            createdDate.setText(dateFormat.format(media.getCreationDate()));
        } else {
            // Clears the text so a recycled holder does not keep the previous item's date.
            createdDate.setText(null);
        }

        // The error appears only when the item is rejected and still has no creation date;
        // otherwise it is cleared, so a recycled card drops an old error.
        if (media.isRejected() && media.getCreationDate() == null) {
            String errorText = createdDateWrapper.getContext().getString(R.string.import_media_created_date_error_missing);
            createdDateWrapper.setError(errorText);
        } else {
            createdDateWrapper.setError(null);
        }

        // The date field is not editable directly; a click hands editing to the listener
        createdDate.setFocusable(false);
        // Handlers are set again on each bind; they read mediaId when clicked, not when set.
        createdDate.setOnClickListener(v -> fireOnEditListener());
        removeItemButton.setOnClickListener(v -> showConfirmRemoveDialog());
    }

    /**
     * Opens the confirm remove dialog.
     */
    private void showConfirmRemoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only the positive button notifies the remove listener; the negative button just
        // dismisses.
        builder.setPositiveButton(R.string.import_media_confirm_remove_confirm, (dialogInterface, i) -> fireOnRemoveListener());
        builder.setNegativeButton(R.string.import_media_confirm_remove_cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setTitle(R.string.import_media_confirm_remove_title);
        builder.setMessage(R.string.import_media_confirm_remove_text);
        builder.show();
    }

    private void fireOnEditListener() {
        // With no listener set, the click is a no-op.
        if (createdDateEditListener != null) {
            createdDateEditListener.onEvent(mediaId);
        }
    }

    private void fireOnRemoveListener() {
        if (removeItemListener != null) {
            removeItemListener.onEvent(mediaId);
        }
    }
}
