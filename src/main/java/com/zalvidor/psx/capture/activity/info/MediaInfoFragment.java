/*
 * Shows one media item's preview, date, tags and media marks, and offers playback, tag editing,
 * moving, details and upload. onCreate reads the id and allow flags from the arguments and fetches
 * the media LiveData and adapter, so it must run before onViewCreated, which binds the views and
 * attaches observers that call bindMedia, bindTags and bindMediaMarks. Menu items are set by
 * updateMenuOptions from both onPrepareOptionsMenu and bindMedia, so they come out right whichever
 * of the menu and the media arrives first. Menu selections route to the details screen, the move
 * dialog or the upload path.
 */
package com.zalvidor.psx.capture.activity.info;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.details.MediaDetailsActivity;
import com.zalvidor.psx.capture.activity.player.MediaPlayerActivity;
import com.zalvidor.psx.capture.activity.tageditor.TagEditorActivity;
import com.zalvidor.psx.capture.core.PreviewLoader;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.ui.dialog.movemedia.MoveMediaDialog;
import com.zalvidor.psx.capture.ui.view.IconTwoLineListItem;
import com.zalvidor.psx.capture.ui.view.mediamarkadapter.MediaMarkAdapter;
import com.zalvidor.psx.capture.ui.view.mediamarkadapter.MediaMarkModel;
import com.zalvidor.psx.capture.ui.view.mediamarkadapter.MediaMarkSharedViewModel;
import com.zalvidor.psx.capture.upload.UploadNotificationService;
import com.zalvidor.psx.capture.util.MediaDetailsFormatter;

import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the details and media marks for a single media item. It can also be used to play the media or edit tags.
 * Typically this is accomplished by using the newInstance() factory method and passing the media id.
 */
public class MediaInfoFragment extends Fragment {
    /**
     * These keys serve both as fragment arguments and as saved-state keys; onCreate reads only the
     * arguments. EXTRA_ITEM_TRANSITION_TARGET is never saved.
     */
    public static final String EXTRA_ITEM_ID = "id";
    public static final String EXTRA_ITEM_TRANSITION_TARGET = "transitionTarget";
    public static final String EXTRA_ALLOW_PLAYBACK = "allowPlayback";
    public static final String EXTRA_ALLOW_TAGGING = "allowTagging";
    public static final String EXTRA_ALLOW_MOVE = "allowMove";
    public static final String EXTRA_ALLOW_UPLOADING = "allowUploading";
    private static final Logger LOGGER = LoggerFactory.getLogger(MediaInfoFragment.class);

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it is kept across view
     * rebuilds for as long as the fragment lives.
     */
    private MediaInfoFragmentViewModel viewModel;

    /**
     * Fetched once in onCreate and shared by the view observer and onPrepareOptionsMenu, which
     * reads its current value; that value is null until the first load arrives.
     */
    private LiveData<Media> mediaLiveData;
    private String mediaId;
    /**
     * These flags gate the play icon, the notice, thumbnail clicks, the tag icon and the upload
     * and move menu items, and showPlayMedia checks allowPlayback again.
     */
    private boolean allowPlayback;
    private boolean allowTagging;
    private boolean allowMove;
    private boolean allowUploading;

    private ImageView thumbnail;
    private ImageView playIcon;
    private TextView uploadedNotice;
    private TextView duration;
    private View tagIcon;
    /**
     * Holds the last formatted date string; it is only written in bindMedia.
     */
    private String date;
    private TextView dateTime;
    private TextView importedNotice;
    private IconTwoLineListItem detailsFilename;
    private FlexboxLayout tagHolder;
    /**
     * Created in onCreate rather than with the view, so it outlives the views and is attached
     * again to each new RecyclerView.
     */
    private MediaMarkAdapter mAdapter;
    private TextView mediaMarkTitle;
    private RecyclerView mediaMarksRecyclerView;

    /**
     * These stay null until onPrepareOptionsMenu finds them; updateMenuOptions checks only
     * uploadMenuItem, so all three must be assigned together.
     */
    private MenuItem uploadMenuItem;
    private MenuItem moveMenuItem;
    private MenuItem detailsMenuItem;


    /**
     * The framework recreates fragments through a public no-argument constructor, so all settings
     * must travel in the arguments that newInstance fills.
     */
    public MediaInfoFragment() {}


    /**
     * Create a new instance of this fragment using the media id
     */
    public static MediaInfoFragment newInstance(String mediaId,
                                                boolean supportsTransition,
                                                boolean allowPlayback,
                                                boolean allowTagging,
                                                boolean allowMove,
                                                boolean allowUploading) {
        // Every value goes into the arguments bundle, which the framework keeps when it recreates
        // the fragment.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ITEM_ID, mediaId);
        bundle.putBoolean(EXTRA_ITEM_TRANSITION_TARGET, supportsTransition);
        bundle.putBoolean(EXTRA_ALLOW_PLAYBACK, allowPlayback);
        bundle.putBoolean(EXTRA_ALLOW_TAGGING, allowTagging);
        bundle.putBoolean(EXTRA_ALLOW_MOVE, allowMove);
        bundle.putBoolean(EXTRA_ALLOW_UPLOADING, allowUploading);

        MediaInfoFragment fragment = new MediaInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment.
        setHasOptionsMenu(true);

        // The arguments are read even when a saved state is given: a page the pager rebuilds is
        // handed the saved state of the page that held its position before, another item's. Any
        // allow flag that is missing from them defaults to true.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mediaId = arguments.getString(EXTRA_ITEM_ID, null);
            allowPlayback = arguments.getBoolean(EXTRA_ALLOW_PLAYBACK, true);
            allowTagging = arguments.getBoolean(EXTRA_ALLOW_TAGGING, true);
            allowMove = arguments.getBoolean(EXTRA_ALLOW_MOVE, true);
            allowUploading = arguments.getBoolean(EXTRA_ALLOW_UPLOADING, true);
        }
        // A null id and an empty id both fail here, before any data is requested.
        if (TextUtils.isEmpty(mediaId)) {
            throw new IllegalStateException("MediaInfoFragment requires an EXTRA_ITEM_ID!");
        }

        // The observers are attached in onViewCreated and tied to the view's lifecycle, so every
        // new view is bound again once it has been created.
        viewModel = ViewModelProviders.of(this).get(MediaInfoFragmentViewModel.class);
        mediaLiveData = viewModel.getMedia(mediaId);

        mAdapter = new MediaMarkAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_media_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind controls
        thumbnail = view.findViewById(R.id.thumbnail);
        playIcon = view.findViewById(R.id.media_play_icon);
        uploadedNotice = view.findViewById(R.id.media_cannot_play_message);
        duration = view.findViewById(R.id.media_duration);
        tagIcon = view.findViewById(R.id.media_tag_button);
        importedNotice = view.findViewById(R.id.media_imported_notice);
        detailsFilename = view.findViewById(R.id.media_details_filename);
        dateTime = view.findViewById(R.id.media_date_time);
        tagHolder = view.findViewById(R.id.media_tag_list);
        mediaMarkTitle = view.findViewById(R.id.media_mark_title);

        // A missing key reads as false, so the shared-element name is set only when the caller
        // asked for it.
        if (getArguments() != null && getArguments().getBoolean(EXTRA_ITEM_TRANSITION_TARGET)) {
            thumbnail.setTransitionName(getResources().getString(R.string.thumbnail_transition_id));
        }

        mediaMarksRecyclerView = view.findViewById(R.id.media_mark_list);
        // A RecyclerView shows no rows until it has a layout manager.
        mediaMarksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mediaMarksRecyclerView.setAdapter(mAdapter);

        // Tying the observers to the view lifecycle detaches them when the view is destroyed, so
        // they never write into views that are gone.
        mediaLiveData.observe(getViewLifecycleOwner(), this::bindMedia);
        viewModel.getTags(mediaId).observe(getViewLifecycleOwner(), this::bindTags);
        // This view model is also fetched with of(this), so it is scoped to this fragment.
        ViewModelProviders.of(this).get(MediaMarkSharedViewModel.class).getMediaMarkDataDetails(mediaId).observe(getViewLifecycleOwner(), this::bindMediaMarks);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_info_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        uploadMenuItem = menu.findItem(R.id.menu_media_upload);
        moveMenuItem = menu.findItem(R.id.menu_media_move);
        detailsMenuItem =  menu.findItem(R.id.menu_media_details);
        // If the media has not loaded yet, this does nothing, and bindMedia applies the visibility
        // later.
        updateMenuOptions(mediaLiveData.getValue());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ITEM_ID, mediaId);
        outState.putBoolean(EXTRA_ALLOW_PLAYBACK, allowPlayback);
        outState.putBoolean(EXTRA_ALLOW_TAGGING, allowTagging);
        outState.putBoolean(EXTRA_ALLOW_MOVE, allowMove);
        outState.putBoolean(EXTRA_ALLOW_UPLOADING, allowUploading);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A handled item returns true, so the selection goes no further.
        if (item.getItemId() == R.id.menu_media_details) {
            showMediaDetails();
            return true;
        } else if (item.getItemId() == R.id.menu_media_move) {
            showMoveToDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_media_upload) {
            uploadMedia();
            return true;
        }

        // Items this fragment does not own go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void updateMenuOptions(Media media) {
        // Both checks are needed: media is null before the first load, and the menu items are null
        // before the menu is prepared.
        if (media != null && uploadMenuItem != null) {
            uploadMenuItem.setVisible(!media.getMediaState().isLocked() && allowUploading);
            moveMenuItem.setVisible(!media.getMediaState().isLocked() && allowMove);
            // The details item is only ever made visible here, never hidden.
            if ( media.getMediaState().isValid() ) {
              detailsMenuItem.setVisible( true );
            }
        }
    }

    private void bindMedia(final Media media) {
        // A null value leaves every view as it was last bound.
        if (media == null) {
            return;
        }

        // set the preview image
        PreviewLoader.load(requireContext(), media, thumbnail, PreviewLoader.PreviewType.PREVIEW);

        // determine if the media file is available
        boolean fileExists = !TextUtils.isEmpty(media.getFilePath());
        if (fileExists) {
            File mediaFile = new File(media.getFilePath());
            fileExists = mediaFile.exists() && mediaFile.canRead();
        }
        boolean playable = media.getMediaType().isPlayable();
        boolean isPhoto = MediaType.PHOTO == media.getMediaType();

        // show/hide controls based on media properties and options
        playIcon.setVisibility(playable && allowPlayback && fileExists ? View.VISIBLE : View.GONE);
        uploadedNotice.setVisibility((isPhoto || playable) && allowPlayback && !fileExists ? View.VISIBLE : View.GONE);
        duration.setVisibility(playable ? View.VISIBLE : View.GONE);
        if (playable) {
            // The duration is shown in whole minutes and seconds, e.g. 125000 gives "2:05" and
            // 3660000 gives "61:00".
            duration.setText(MediaDetailsFormatter.toMinutesAndSeconds(media.getDuration()));
        }
        // This is the notice's condition with the file present instead of absent, and the listener
        // is cleared otherwise so a rebind never leaves a stale click.
        if ((isPhoto || playable) && allowPlayback && fileExists) {
            thumbnail.setOnClickListener(v -> showPlayMedia(media));
        } else {
            thumbnail.setOnClickListener(null);
        }
        // The date is formatted in the default locale, with the full date style and the medium
        // time style.
        date = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(media.getDateAdded());
        dateTime.setText(date);
        // The imported notice and the file name row share one visibility, so they appear only for
        // imported media.
        int visible = media.isImported() ? View.VISIBLE : View.GONE;
        importedNotice.setVisibility(visible);
        detailsFilename.setPrimaryText(media.getFileName());
        detailsFilename.setVisibility(visible);
        if (allowTagging && !media.getMediaState().isLocked()) {
            tagIcon.setVisibility(View.VISIBLE);
            tagIcon.setOnClickListener(v -> showEditTags());
        } else {
            tagIcon.setVisibility(View.GONE);
        }

        // The menu is refreshed on every bind, so a change in locked state or validity shows at
        // once.
        updateMenuOptions(media);
    }

    private void bindTags(List<Tag> tags) {
        // The pills are removed before the context check, so old tags disappear even when no new
        // ones can be drawn.
        tagHolder.removeAllViews();
        if (getContext() == null) {
            LOGGER.warn("cannot bind tags because context was null");
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each tag becomes one pill, in list order.
        for (Tag tag : tags) {
            tagHolder.addView(createTag(inflater, tag));
        }
    }

    private View createTag(LayoutInflater inflater, Tag tag) {
        // The pill is inflated against tagHolder so it gets FlexboxLayout layout params, but it is
        // added by the caller.
        TextView tagView = (TextView) inflater.inflate(R.layout.view_tag_pill, tagHolder, false);
        // The pill reads "label: value", such as "Color: Red", using the English labels.
        tagView.setText(tag.getTagLabelEnUs() + ": " + tag.getValueLabelEnUs());
        return tagView;
    }

    private void bindMediaMarks(List<MediaMarkModel> mediaMarks) {
        // A null list is ignored; an empty one hides the title and still replaces the adapter's
        // data.
        if(mediaMarks != null ) {
            mediaMarkTitle.setVisibility(mediaMarks.size() > 0 ? View.VISIBLE : View.GONE);
            mAdapter.setData(mediaMarks);
        }
    }

    private void showEditTags() {
        startActivity(TagEditorActivity.newInstance(getContext(), mediaId));
    }

    private void showMediaDetails() {
        startActivity(MediaDetailsActivity.createDetailsIntent(getContext(), mediaId));
    }

    private void showMoveToDialog() {
        // The dialog gets a one-element set holding only this item's id.
        MoveMediaDialog.newInstance(Collections.singleton(mediaId)).show(getFragmentManager(), "MoveMediaDialog");
    }

    private void showPlayMedia(Media media) {
        // allowPlayback is checked again here even though the click listener is set only when it
        // is true.
        if (allowPlayback) {
            startActivity(MediaPlayerActivity.newInstance(getContext(), MediaSummary.createFromMedia(media)));
        }
    }

    /**
     * marks the media as ready to upload and starts the upload service
     */
    private void uploadMedia() {
        // requireContext throws IllegalStateException when the fragment is detached; that case is
        // caught and logged, after the upload has already been queued.
        try {
            viewModel.markForUpload(mediaId);
            // The activity is preferred when there is one; otherwise requireContext either
            // supplies a context or throws.
            UploadNotificationService.startUploads(getActivity() != null? getActivity() : requireContext());
            if (getActivity() != null) {
                // After queuing, the screen is closed through the back action.
                getActivity().onBackPressed();
            }
        } catch (IllegalStateException e) {
            LOGGER.error("Cannot Upload - No Context!", e);
        }
    }
}
