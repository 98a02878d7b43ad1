/*
 * Lists open-source licenses in a vertical RecyclerView and opens the chosen license's text in a
 * raw-text fragment. When the view is created, it loads two resource arrays, license titles and
 * raw file ids, which are matched by index. The adapter shows the titles and reports row clicks
 * back to this fragment by title. The click handler finds the title's index to get the file at the
 * same index, then replaces the fragment frame and adds it to the back stack. On resume it shows
 * the action bar with an up arrow, and it treats the home item as back.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;

public class OpenSourceListFragment extends Fragment implements OpenSourceViewHolder.OnItemClicked {

    /**
     * Prefixed to a license title to form a per-license fragment tag, so reopening a license
     * reuses the fragment already registered under that tag.
     */
    private static final String TAG_PREFIX = "license_";

    /**
     * Both arrays are filled in onViewCreated and must keep the same length and order: title i
     * names the file at index i.
     */
    private String[] mLicenseTitles;
    private int[] mLicenseFiles;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onOptionsItemSelected receives the home/up item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vert_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources resources = getResources();
        mLicenseTitles = resources.getStringArray(R.array.osl_title);

        TypedArray typedArray = resources.obtainTypedArray(R.array.osl_filenames);
        mLicenseFiles = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); ++i) {
            // -1 is stored for an entry that is not a resource reference; onItemClicked only opens
            // files whose id is above 0.
            mLicenseFiles[i] = typedArray.getResourceId(i, -1);
        }
        // A TypedArray must be recycled once its values have been read.
        typedArray.recycle();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passing this fragment as the listener routes every row click to onItemClicked.
        OpenSourceAdapter licenseAdapter = new OpenSourceAdapter(this, mLicenseTitles);
        recyclerView.setAdapter(licenseAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // The up arrow enabled in setupActionBar arrives as android.R.id.home and is handled like
        // the back key.
        if (android.R.id.home == item.getItemId()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume, so the title and up arrow are set again whenever this screen
        // returns to the foreground, for example after backing out of a license text.
        setupActionBar();
    }

    @Override
    public void onItemClicked(final String title) {
        Fragment newFragment = null;
        // For example, the title "Foo" gives the tag "license_Foo".
        String fragTag = TAG_PREFIX + title;
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        newFragment = fragmentManager.findFragmentByTag(fragTag);
        if (newFragment == null) {
            final int fileResId = getFileNameResId(title);
            // An id of 0 or -1 creates no fragment, so the click does nothing.
            if (fileResId > 0) {
                newFragment = new RawTextFragment();
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putInt("content", fileResId);
                newFragment.setArguments(args);
            }
        }
        if (newFragment != null) {
            getFragmentManager().beginTransaction()
                                .replace(R.id.fragment_frame, newFragment, fragTag)
                                .addToBackStack(null)
                                .commit();
        }
    }

    private void setupActionBar() {
        // The cast requires the host to be an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
                actionBar.setTitle(R.string.pref_title_osl);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Does a linear search and returns the file id at the index of the first title equal to the
     * argument; a null title gives -1. Example: titles {"A","B"} and title "B" stop the loop at i
     * = 1 and return mLicenseFiles[1].
     */
    private int getFileNameResId(@Nullable final String title) {
        if (title == null) {
            return -1;
        }
        int i = 0;
        for (String candidate : mLicenseTitles) {
            if (title.equals(candidate)) {
                break;
            }
            ++i;
        }
        return mLicenseFiles[i];
    }

    /**
     * Binds each title string to one row and hands the same click listener to every row.
     */
    static class OpenSourceAdapter extends RecyclerView.Adapter<OpenSourceViewHolder> {
        private final String[] mLicenses;
        private final OpenSourceViewHolder.OnItemClicked mItemClickedListener;

        OpenSourceAdapter(final OpenSourceViewHolder.OnItemClicked itemClickedListener, final String[] licenses) {
            mLicenses = licenses;
            mItemClickedListener = itemClickedListener;
        }

        @NonNull
        @Override
        public OpenSourceViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int i) {
            // Inflates the row layout without attaching it, because the RecyclerView attaches rows
            // itself.
            return new OpenSourceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.osl_title, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final OpenSourceViewHolder openSourceViewHolder, final int position) {
            // Each bind sets both the text and a fresh click listener, so a recycled holder
            // reports the title of its current position.
            openSourceViewHolder.bind(mLicenses[position], mItemClickedListener);
        }

        @Override
        public int getItemCount() {
            return mLicenses.length;
        }
    }
}
