/*
 * Edits tags on a set of captures whose ids arrive in the fragment arguments. TagEditorViewModel
 * is configured with those ids once, and its combined tag list is observed into a
 * TagEditorAdapter. Search text is forwarded as the filter term and checkbox changes as pending
 * edits. Save applies the pending edits, reports an event and navigates back. Pull to refresh
 * re-syncs tags on a background task.
 */
package com.zalvidor.psx.capture.ui.fragment.tageditor;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.core.ConfigSync;
import com.zalvidor.psx.capture.reporting.EventFactory;
import com.zalvidor.psx.capture.util.BackgroundTaskExecutor;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagEditorFragment extends Fragment implements
        SearchView.OnQueryTextListener,
        TagViewHolder.OnTagSelectedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(TagEditorFragment.class);
    /**
     * Arguments key for the capture id array written by newInstance and read in onCreate and
     * logTagEvent.
     */
    private static final String EXTRA_CAPTURES = "captures";

    private TagEditorViewModel viewModel;
    private TagEditorAdapter mAdapter;
    private SwipeRefreshLayout pullToRefresh;

    public static TagEditorFragment newInstance(final Collection<String> captures) {
        TagEditorFragment fragment = new TagEditorFragment();
        Bundle extra = new Bundle();
        extra.putStringArray(EXTRA_CAPTURES, captures.toArray(new String[0]));
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        viewModel = ViewModelProviders.of(this).get(TagEditorViewModel.class);

        // The view model outlives configuration changes, and configure resets tagData and the
        // filter term, so it is only called before the first configuration.
        if (!viewModel.isConfigured()) {
            final String[] captures = getArguments().getStringArray(EXTRA_CAPTURES);
            viewModel.configure(captures);
        }

        // The adapter and the observer are tied to the fragment rather than its view, so the
        // observer is registered once per fragment instance.
        mAdapter = new TagEditorAdapter(this);
        viewModel.getTagData().observe(this, this::handleTagData);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_tags, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // RecyclerView
        final RecyclerView recyclerView = view.findViewById(R.id.gallery_tags_scroll);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // Pull to refresh re-syncs the tags in the background
        pullToRefresh = view.findViewById(R.id.swipe_refresh);
        // The context is read on the UI thread before the task starts, and the refreshing spinner
        // is stopped back on the UI thread, but only if the fragment still has an activity.
        pullToRefresh.setOnRefreshListener(() -> {
            final Context context = getContext();
            BackgroundTaskExecutor.executeBackgroundTask(() -> {
                ConfigSync.syncTags(context);
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> pullToRefresh.setRefreshing(false));
                }
            });
        });
    }

    @Override
    public void onCreateOptionsMenu(
            @NonNull final Menu menu,
            @NonNull final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the edit_tags menu in the toolbar.
        menu.clear();
        inflater.inflate(R.menu.edit_tags, menu);

        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // getSystemService may return null, in which case the search view is left unconfigured.
        if (searchManager != null) {
            final SearchView searchView = (SearchView) menu.findItem(R.id.edit_tags_search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(this);

            // Restores the current filter into a recreated search view; setQuery also fires
            // onQueryTextChange, which writes the same term back.
            if (viewModel.getFilterTerm().getValue() != null) {
                searchView.setQuery(viewModel.getFilterTerm().getValue(), true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.edit_tags_search) {
            return true;
        } else if (id == R.id.edit_tags_save) {
            // The event is logged before applyTagEdits because that call empties the pending
            // edits, which would make the reported count zero.
            logTagEvent();
            viewModel.applyTagEdits();
            // Navigates back by popping this fragment's back stack when it has entries and
            // otherwise through the activity; with no fragment manager the edits are still applied
            // and the item is consumed.
            if (getFragmentManager() != null) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    if (getActivity() == null) {
                        return super.onOptionsItemSelected(item);
                    }
                    getActivity().onBackPressed();
                }
            }
            return true;
        } else if (id == android.R.id.home) {
            // Up navigates the same way as save but leaves the pending edits unapplied.
            if (getFragmentManager() != null) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    if (getActivity() == null) {
                        return super.onOptionsItemSelected(item);
                    }
                    getActivity().onBackPressed();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the title and up arrow each time the fragment resumes.
        setupToolbar();
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Called on every keystroke; the view model lowercases the term before the tag list is
        // filtered again.
        viewModel.setFilterTerm(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit handling to the SearchView itself.
        return false;
    }

    @Override
    public void onTagSelected(final String tag, final boolean selected) {
        LOGGER.debug("action {tag={}, selected={}}", tag, selected);
        // Only records a pending edit; nothing is written until save runs applyTagEdits.
        viewModel.editTag(tag, selected);
    }

    private void setupToolbar() {
        // Assumes the host is an AppCompatActivity; any other host makes this cast throw.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(R.string.toolbar_tag_editor);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void handleTagData(final List<TagModel> data) {
        mAdapter.updateData(data);
    }

    /**
     * True once a save in this view model's lifetime actually applied a non-empty set of edits.
     */
    public boolean getEditsApplied() {
        return viewModel.getEditsApplied();
    }

    private void logTagEvent() {
        int captureCount = 0;
        try {
            // A missing arguments Bundle or capture array surfaces as a NullPointerException, and
            // the event is then skipped.
            captureCount = getArguments().getStringArray(EXTRA_CAPTURES).length;
        } catch (NullPointerException exception) {
            LOGGER.warn("Failed to report tag event.", exception);
            return;
        }

        // The filter flag is true for any non-null term, including an empty string left behind
        // after the search text is cleared.
        EventFactory.tagsApplied(
            viewModel.getModifiedTags().size(),
            viewModel.getFilterTerm().getValue() != null,
            captureCount
        );
    }
}
