package com.zalvidor.psx.capture.activity.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.ui.view.IconTwoLineListItem;
import com.zalvidor.psx.capture.ui.view.mediamarkadapter.MediaMarkAdapter;
import com.zalvidor.psx.capture.ui.view.mediamarkadapter.MediaMarkModel;
import com.zalvidor.psx.capture.ui.view.mediamarkadapter.MediaMarkSharedViewModel;
import com.zalvidor.psx.capture.util.MediaDetailsFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that displays detailed information about a single Media component.
 * <p>This fragment can be hosted in any activity, however it is the responsibility of the parent
 * Activity to provide the EXTRA_ITEM_ID argument. This argument is required for every instance
 * though Fragment Arguments.</p>
 */
public class MediaDetailsFragment extends Fragment {

    /** Get or set the Media ID. */
    public static final String EXTRA_ITEM_ID = "id";

    /* VIEWS */
    private TextView mediaDetailsHeader;
    private TextView mediaMarkTitle;
    private IconTwoLineListItem detailsFilename;
    private IconTwoLineListItem detailsTime;
    private IconTwoLineListItem detailsSize;
    private IconTwoLineListItem detailsLocation;

    /* MEDIA MARK ADAPTER */
    private MediaMarkAdapter mAdapter;

    /* VIEW MODEL */
    private MediaDetailsFragmentViewModel viewModel;

    public static MediaDetailsFragment newInstance(String itemId) {
        Bundle arguments = new Bundle();
        arguments.putString(MediaDetailsFragment.EXTRA_ITEM_ID, itemId);
        MediaDetailsFragment details = new MediaDetailsFragment();
        details.setArguments(arguments);

        return details;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // newInstance always sets this key. Other hosts must supply it too, or creation stops
        // here.
        if (getArguments() == null || !getArguments().containsKey(EXTRA_ITEM_ID)) {
            throw new IllegalStateException(
                    "MediaDetailsFragment requires an EXTRA_ITEM_ID!");
        }

        String itemId = getArguments().getString(EXTRA_ITEM_ID);
        // A key that is present but holds a null or empty value is also rejected.
        if (TextUtils.isEmpty(itemId)) {
            throw new IllegalStateException("Supplied ID was null.");
        }

        // setMediaId must run before getMedia and getLocation, because both read the LiveData it
        // assigns.
        viewModel = ViewModelProviders.of(this).get(MediaDetailsFragmentViewModel.class);
        viewModel.setMediaId(itemId);

        // The adapter is made once per fragment, so it outlives view recreation. onViewCreated
        // attaches it to each new RecyclerView.
        mAdapter = new MediaMarkAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_details, container, false);
    }

    @Override
    public void onViewCreated(
            @NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set up views
        mediaDetailsHeader = view.findViewById(R.id.media_details_header);
        mediaMarkTitle = view.findViewById(R.id.media_mark_title);
        detailsFilename = view.findViewById(R.id.media_details_filename);
        detailsTime = view.findViewById(R.id.media_details_time);
        detailsSize = view.findViewById(R.id.media_details_size);
        detailsLocation = view.findViewById(R.id.media_details_location);

        // A new RecyclerView is built with every view. The existing adapter and its data are
        // reattached to it.
        RecyclerView mRecyclerView = view.findViewById(R.id.media_mark_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // The view lifecycle owns these observers, so every new view receives the current values
        // after the views the bind methods write to have been looked up.
        String itemId = getArguments().getString(EXTRA_ITEM_ID);
        viewModel.getMedia().observe(getViewLifecycleOwner(), this::bindMedia);
        viewModel.getLocation().observe(getViewLifecycleOwner(), this::bindLocation);
        viewModel.getIncident(itemId).observe(getViewLifecycleOwner(), this::bindIncident);

        // ViewModelProviders.of(this) scopes this model to this fragment alone.
        MediaMarkSharedViewModel mediaMarkSharedViewModel =
                ViewModelProviders.of(this).get(MediaMarkSharedViewModel.class);
        mediaMarkSharedViewModel.getMediaMarkDataDetails(itemId)
                .observe(getViewLifecycleOwner(), this::bindMediaMarks);
    }

    /**
     * Updates the view to display the pertinent {@link Media} information
     * @param media to be viewed
     */
    private void bindMedia(Media media) {
        bindFileDetails(media);
        bindTimeDetails(media);
        bindSizeDetails(media);
    }

    /**
     * Updates the view to display information for the assigned {@link Incident} withe the
     * {@link Media} retrieved from the {@link MediaDetailsFragment#EXTRA_ITEM_ID}. If the
     * {@link Incident} argument is {@code null}, the header will be hidden.
     * @param incident that is associated with the {@link Media}
     */
    private void bindIncident(Incident incident) {
        if (incident != null) {
            mediaDetailsHeader.setVisibility(View.VISIBLE);
            mediaDetailsHeader.setText(incident.getName());
        } else {
            mediaDetailsHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the view to display details about the provided {@link Media}'s file.
     * @param media passed in
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private void bindFileDetails(@NonNull Media media) {
        detailsFilename.setPrimaryText(media.getFileName());
    }

    /**
     * Updates the view to display details about when the {@link Media} was added to the
     * application data. Note that this field is independent of the metadata
     * {@code TYPE_TIME_TAKEN} field.
     * @param media passed in
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private void bindTimeDetails(@NonNull Media media) {
        // Both lines format the same added date: a weekday-and-date line, then a 12-hour time with
        // AM/PM, in the default locale.
        detailsTime.setPrimaryText(formatDate(media, "EEE MMM dd, yyyy"));
        detailsTime.setSecondaryText(formatDate(media, "hh:mm:ss a"));
    }

    /**
     * Updates the view to display the details about the provided {@link Media}'s file size.
     * @param media passed in
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private void bindSizeDetails(@NonNull Media media) {
        detailsSize.setPrimaryText(formatFileSize(media.getFileSize()));
        // The secondary text can be null when no resolution or bit rate is usable.
        detailsSize.setSecondaryText(getResolutionString(media));
    }

    /**
     * Updates the view to display the location details using the provided
     * {@link String} as a simple display String.
     * @param location to be displayed
     */
    @SuppressWarnings({"PMD.AccessorMethodGeneration", "PMD.UnusedPrivateMethod"})
    private void bindLocation(String location) {
        // A null or empty location hides the whole row instead of showing a blank one.
        if (TextUtils.isEmpty(location)) {
            detailsLocation.setVisibility(View.GONE);
        } else {
            detailsLocation.setVisibility(View.VISIBLE);
            // Location text can be long, so the primary text is allowed two lines.
            detailsLocation.setPrimaryTextTwoLines();
            detailsLocation.setPrimaryText(location);
        }
    }

    /**
     * Updates the view to display the given MediaMarks to the appropriate VIEWS
     * @param mediaMarks present in the view model
     */
    @SuppressWarnings({"PMD.AccessorMethodGeneration", "PMD.UnusedPrivateMethod"})
    private void bindMediaMarks(List<MediaMarkModel> mediaMarks) {
        // A null list leaves the current marks shown. An empty list hides the title and still
        // clears the adapter.
        if (mediaMarks != null) {
            mediaMarkTitle.setVisibility(mediaMarks.isEmpty() ? View.GONE : View.VISIBLE);
            mAdapter.setData(mediaMarks); // pass list to adapter to show data!
        }
    }

    /**
     * @param media  to have its data added date printed
     * @param format of that date to be returned as a String
     * @return the desired format of the date added
     */
    private String formatDate(Media media, String format) {
        Date date = media.getDateAdded();

        // A new formatter is built on each call rather than sharing one SimpleDateFormat.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * @param bytes being passed in
     * @return String with the bytes with appropriate units assigned
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private String formatFileSize(long bytes) {
        return MediaDetailsFormatter.toSizeInBytes(bytes);
    }

    /**
     * Assists in returning the Resolution for the different types of media contained
     * in the app. Image, Media Mark and Video resolutions are represented in pixels.
     * Audio resolutions, and any media without pixel dimensions, are shown as Bit Rate.
     * @param media represented here by the current app data that is being investigated
     * @see MetadataKey for all
     * necessary keys pertaining to resolution
     */
    private String getResolutionString(Media media) {
        Metadata metadata = media.getMetadata();
        long bitRate;

        // The cases fall through in order: photo size, then video size, then bit rate. A photo
        // without pixel size can still show video size or bit rate. Adding a break changes what is
        // shown.
        switch (media.getMediaType()) {
            case PHOTO:
                // intentionally fall through
            case MEDIA_MARK:
                if (metadata.containsKey(MetadataKey.PHOTO_PIXEL_WIDTH) &&
                        metadata.containsKey(MetadataKey.PHOTO_PIXEL_HEIGHT)) {
                    // The -1 default together with the > 0 check rejects missing, zero or negative
                    // sizes, so the row never reads "0 x 0".
                    int width = metadata.getInt(MetadataKey.PHOTO_PIXEL_WIDTH, -1);
                    int height = metadata.getInt(MetadataKey.PHOTO_PIXEL_HEIGHT, -1);
                    if (width > 0 && height > 0) {
                        return String.format(Locale.getDefault(), "%d x %d",
                               width, height);
                    }
                }
                // NO BREAK for fall through
            case VIDEO:
                if (metadata.containsKey(MetadataKey.VIDEO_PIXEL_WIDTH) &&
                        metadata.containsKey(MetadataKey.VIDEO_PIXEL_HEIGHT)) {
                    int width = metadata.getInt(MetadataKey.VIDEO_PIXEL_WIDTH, -1);
                    int height = metadata.getInt(MetadataKey.VIDEO_PIXEL_HEIGHT, -1);
                    if (width > 0 && height > 0) {
                        return String.format(Locale.getDefault(), "%d x %d",
                               width, height);
                    }
                }
                // NO BREAK for fall through
            case AUDIO:
                // Prefer the media bit rate, falling back to the audio bit rate
                bitRate = metadata.getLong(MetadataKey.MEDIA_BIT_RATE, -1);
                // A negative value means no media bit rate was stored, so the audio bit rate is
                // tried next.
                if (bitRate < 0) {
                    bitRate = metadata.getLong(MetadataKey.AUDIO_BIT_RATE, -1);
                }

                // Only rates above 1 are shown. A rate of 0 or 1 falls through to null.
                if (bitRate > 1) {
                    return MediaDetailsFormatter.toBitsPerSecond(bitRate);
                }
                break;
            default:
                break;
        }

        // Null is returned for unhandled media types and whenever no size or rate is usable.
        return null;
    }
}
