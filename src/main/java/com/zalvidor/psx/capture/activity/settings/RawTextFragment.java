/*
 * Shows a raw text resource in a text view, with its title in the action bar and Up acting as
 * Back. The view is filled once in onViewCreated from the resource id in the arguments. The title
 * is set again on each onResume, so it comes back when this screen returns to the top. readRawText
 * turns a read failure into an empty text, so a missing resource shows a blank page.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalvidor.psx.capture.R;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the text of a raw resource, such as the EULA or one open source license. Arguments:
 * "title" (String, the action bar title) and "content" (int, the raw resource id).
 */
public class RawTextFragment extends Fragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(RawTextFragment.class);

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the Up item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.raw_text_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView textView = view.findViewById(R.id.raw_text);
        final Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when "content" is absent, and resource 0 cannot be opened, so
            // readRawText logs the error and returns an empty text.
            textView.setText(readRawText(args.getInt(ARG_CONTENT)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes an AppCompatActivity host; any other host throws ClassCastException
        // here.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final Bundle args = getArguments();
        if (activity != null && args != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(args.getString(ARG_TITLE));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
                // Returning true marks the item as consumed. With no activity attached, the
                // superclass handles it instead.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns an empty text when the resource is missing or cannot be read.
     */
    private String readRawText(final int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            // The text is always decoded as UTF-8, whatever the device charset, and
            // try-with-resources closes the stream on every path.
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        catch (final IOException | Resources.NotFoundException exception) {
            LOGGER.error("Failed to read raw text resource {}", resId, exception);
            // Returns an empty string rather than null, so setText always receives a string.
            return "";
        }
    }
}
