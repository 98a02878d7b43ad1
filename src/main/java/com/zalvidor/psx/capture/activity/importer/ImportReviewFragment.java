/*
 * Shows the review list of imports, an overall progress bar and a finish button, backed by an
 * ImportViewModel scoped to the host activity. The model's card list feeds the adapter and
 * progress bar, and its status feeds the adapter's header. Editing a card's created date runs a
 * date picker and then a time picker, carrying the media id and chosen day in fields between the
 * two callbacks, and passes the result to the model only if it is not in the future. Finishing
 * either commits, reports that there is no media, or rejects invalid imports and scrolls to the
 * first rejected card on a later list update.
 */
package com.zalvidor.psx.capture.activity.importer;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.core.FeatureAvailabilityChecker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportReviewFragment extends Fragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImportReviewFragment.class);
    private RecyclerView cardsRecyclerView;
    private ProgressBar progressBar;
    private ImportViewModel viewModel;
    private ImportListAdapter adapter;
    /**
     * Set when Finish rejects invalid imports; the next list update scrolls to the first rejected
     * card and then clears it.
     */
    private boolean scrollToFirstInvalidOnUpdate = false;
    /**
     * Media id and chosen day carried from the date picker callback to the time picker callback;
     * editingCreatedDate is null until a day is picked.
     */
    private String editingMediaId = null;
    private Date editingCreatedDate = null;
    /**
     * Kept so a new edit request is ignored while either picker is showing; each is set back to
     * null when its callback fires.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Scoped to the activity rather than this fragment, so anything else using the activity's
        // provider gets the same model and imports.
        viewModel = ViewModelProviders.of(requireActivity()).get(ImportViewModel.class);
        // LiveData delivers values only once the fragment is started, which is after onViewCreated
        // has set progressBar.
        viewModel.getImports().observe(this, this::onImportListChanged);
        viewModel.getStatus().observe(this, this::onImportStatusChanged);
        // Created once per fragment instance; onViewCreated attaches this same adapter to each new
        // list view.
        adapter = new ImportListAdapter(requireContext());
        adapter.setCreatedDateEditListener(this::onCreationDateEdit);
        adapter.setRemoveItemListener(this::onRemoveItem);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_import_review_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardsRecyclerView = view.findViewById(R.id.import_review_list);
        cardsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cardsRecyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.import_overall_progress_bar);
        view.findViewById(R.id.import_finish_button).setOnClickListener(clickedView -> onFinishPressed());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The import menu is only offered when the file import browser feature is enabled for this
        // context.
        if (getContext() != null && FeatureAvailabilityChecker.isFileImportBrowserEnabled(getContext())) {
            inflater.inflate(R.menu.import_review_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled only if the host activity implements ImportEventListener; otherwise it falls
        // through to the default handling.
        if (item.getItemId() == R.id.menu_import_media) {
            ImportEventListener listener = getEventListener();
            if (listener != null) {
                listener.onRequestFileChooser();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void onImportStatusChanged(ImportListHeaderViewModel status) {
        adapter.setStatus(status);
    }

    private void onImportListChanged(List<ImportListCardViewModel> imports) {
        adapter.setData(imports);
        // Each card adds 100 to the maximum and its own progress to the total, so the bar shows
        // the average; two cards at 100 and 40 give 140 of 200, and an empty list gives 0 of 0.
        int max = 0;
        int progress = 0;
        for (ImportListCardViewModel card : imports) {
            max += 100;
            progress += card.getProgress();
        }
        progressBar.setIndeterminate(false);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        // Scroll only once after a Finish attempt, then reset the flag so later updates leave the
        // scroll position alone.
        if (scrollToFirstInvalidOnUpdate) {
            scrollToFirstInvalidImport(imports);
            scrollToFirstInvalidOnUpdate = false;
        }
    }

    private void onRemoveItem(String id) {
        viewModel.removeImportingMedia(id);
    }

    private void onCreationDateEdit(String mediaId) {
        // Ignore the request while a date or time picker is already open, so a second tap cannot
        // replace the media id being edited.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            return;
        }
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            return;
        }
        this.editingMediaId = mediaId;
        // Reset for the new edit; onDateSet fills it before the time picker opens.
        this.editingCreatedDate = null;
        // The picker opens on today's date and cannot be moved past the current moment.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(requireContext(), this::onDateSet,
                                                calendar.get(Calendar.YEAR),
                                                calendar.get(Calendar.MONTH),
                                                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    private void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        datePickerDialog = null;
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set; hour, minute and seconds keep the current time, which
        // is why the time picker opens on the current hour and minute.
        calendar.set(year, month, dayOfMonth);
        editingCreatedDate = calendar.getTime();
        timePickerDialog = new TimePickerDialog(getContext(), this::onTimeSet,
                                                calendar.get(Calendar.HOUR_OF_DAY),
                                                calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    private void onTimeSet(TimePicker timePicker, int hour, int minute) {
        timePickerDialog = null;
        Calendar calendar = Calendar.getInstance();
        // Combine the picked day with the picked hour and minute; seconds and milliseconds are
        // left from when the day was chosen.
        calendar.setTime(editingCreatedDate);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Today's date with a later time passes the date picker's limit, so the combined moment is
        // checked against now again; a future moment shows the retry dialog instead of saving.
        if (calendar.getTime().getTime() > new Date().getTime()) {
            rejectDate(editingMediaId);
        } else {
            // The model saves the date on its data task; nothing in this fragment updates the card
            // directly.
            viewModel.setCreatedDate(editingMediaId, calendar.getTime());
        }
    }

    private void onFinishPressed() {
        ImportEventListener listener = getEventListener();
        // Checked in order: finish when there is media and every item is valid; otherwise report
        // no media; otherwise reject invalid items and ask for created dates.
        if (viewModel.canFinish()) {
            // commit's return value is not checked here; the listener is told as soon as it
            // returns.
            viewModel.commit();
            LOGGER.info("Finished importing media.");
            if (listener != null) {
                listener.onImportComplete();
            }
        } else if (!viewModel.hasImportedMedia() && listener != null) {
            listener.onDisplayMessage(R.string.import_media_no_media_error);
        } else if (!viewModel.isImportListValid()) {
            viewModel.rejectInvalidImports();
            // The list update that carries the rejected flags to the cards is where this flag
            // causes the scroll.
            scrollToFirstInvalidOnUpdate = true;
            if (listener != null) {
                listener.onDisplayMessage(R.string.import_media_missing_created_dates);
            }
        } else {
            LOGGER.warn("Logical Error! Cannot finish!");
        }
    }

    private void scrollToFirstInvalidImport(List<ImportListCardViewModel> imports) {
        // Stops at the first rejected card in list order, which is the sorted order the model
        // produces.
        for (ImportListCardViewModel mediaCard : imports) {
            if (mediaCard.isRejected()) {
                scrollToItem(mediaCard);
                break;
            }
        }
    }

    /**
     * The parameter shadows the field, so Retry reopens the picker for the id being edited when
     * this dialog was built.
     */
    private void rejectDate(final String editingMediaId) {
        Context context = getContext();
        // Without a context, such as when the fragment is detached, the rejection is dropped with
        // no dialog.
        if (context == null) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(R.string.import_media_created_date_temporal_error_header);
        builder.setMessage(R.string.import_media_created_date_temporal_error);
        builder.setPositiveButton(R.string.import_media_created_date_temporal_error_retry, (dialog, which) -> {
            dialog.dismiss();
            onCreationDateEdit(editingMediaId);
        });
        builder.setNegativeButton(android.R.string.cancel, ((dialog, which) -> dialog.dismiss()));
        builder.show();
    }

    private void scrollToItem(final ImportListCardViewModel card) {
        int position = adapter.getPosition(card);
        // Positions of 0 or below are skipped, so the first card is never scrolled to; the offset
        // of 10 is in pixels from the list's top edge.
        if (position > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) cardsRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, 10);
            }
        }
    }

    /**
     * Returns the host activity as the listener, or null if there is no activity or it does not
     * implement ImportEventListener.
     */
    private ImportEventListener getEventListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ImportEventListener) {
            return (ImportEventListener) activity;
        }
        return null;
    }
}
