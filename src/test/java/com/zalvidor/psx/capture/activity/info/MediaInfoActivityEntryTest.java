/*
 * Tests how MediaInfoActivity answers an intent that carries a list of capture ids, along with any
 * allow flags. ids() builds that intent and open() runs the activity through its setup lifecycle.
 * The first test registers the device, stores three photos and asks for two of them. It then
 * checks that the pager holds exactly those two pages, that each page fragment's arguments carry
 * the intent's allow flags, and that the menu matches them. The second test checks the refusal
 * codes: 401 before registration, 400 for an empty list and 404 for an unknown id.
 */
package com.zalvidor.psx.capture.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.MediaRows;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app opens the info pager for the captures it chose, with the allow_* extras, and reads the
 * result codes.
 */
@RunWith(HostRunner.class)
public class MediaInfoActivityEntryTest {

    /**
     * The device starts unregistered, so each test that needs registration registers it first
     * against the rule's own server.
     */
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pagerShowsTheChosenCapturesWithTheAllowedActions() throws Exception {
        device.register(device.server().newRegistrationUrl());
        Media first = MediaRows.add(app, null, MediaType.PHOTO, 1000);
        Media second = MediaRows.add(app, null, MediaType.PHOTO, 2000);
        // This third photo is stored but never requested, so a page count of two shows the pager
        // keeps to the given ids.
        MediaRows.add(app, null, MediaType.PHOTO, 3000);

        MediaInfoActivity activity = open(ids(first.getId(), second.getId())
                .putExtra(MediaInfoActivity.EXTRA_ALLOW_UPLOADING, false)
                .putExtra(MediaInfoActivity.EXTRA_ALLOW_TAGGING, false));
        ViewPager pager = activity.findViewById(R.id.gallery_roll_pager);
        // The adapter can be attached after setup returns, so the count is polled rather than read
        // once.
        MediaRows.until("two pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        Set<String> shown = new HashSet<>();
        // Page fragments can appear over several passes; the set gathers ids across passes and
        // ignores pages seen twice, until both distinct ids are found.
        MediaRows.until("both pages made", () -> {
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                assertFalse(page.getArguments().getBoolean(MediaInfoFragment.EXTRA_ALLOW_UPLOADING));
                assertFalse(page.getArguments().getBoolean(MediaInfoFragment.EXTRA_ALLOW_TAGGING));
                // No allow-move extra was put on the intent, yet move must be allowed: a missing
                // allow flag reaches the page as true.
                assertTrue(page.getArguments().getBoolean(MediaInfoFragment.EXTRA_ALLOW_MOVE));
                shown.add(page.getArguments().getString(MediaInfoFragment.EXTRA_ITEM_ID));
            }
            return shown.size() == 2;
        });
        assertEquals(new HashSet<>(Arrays.asList(first.getId(), second.getId())), shown);
        // The options menu can still be null until it is first built, so it is checked before its
        // item is read.
        MediaRows.until("move offered", () -> {
            Menu menu = shadowOf(activity).getOptionsMenu();
            return menu != null && menu.findItem(R.id.menu_media_move).isVisible();
        });
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_media_upload).isVisible());
        // A refused request finishes the activity, so an accepted one must leave it open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unregisteredEmptyAndUnknownRequestsAreRefused() throws Exception {
        Media photo = MediaRows.add(app, null, MediaType.PHOTO, 1000);
        // Even an existing id is refused with 401 while the device is unregistered, and the code
        // is already set when setup returns.
        assertEquals(401, shadowOf(open(ids(photo.getId()))).getResultCode());
        device.register(device.server().newRegistrationUrl());
        assertEquals(400, shadowOf(open(ids())).getResultCode());
        MediaInfoActivity unknown = open(ids("no-such-capture"));
        // An unknown id is only refused after a lookup, so the test waits for the activity to
        // finish before reading 404.
        MediaRows.until("answered", unknown::isFinishing);
        assertEquals(404, shadowOf(unknown).getResultCode());
    }

    private Intent ids(String... ids) {
        // The ids are copied into an ArrayList because the extra requires one and Arrays.asList
        // does not return that type; called with no ids, the list is empty.
        return new Intent().setClassName(app.getPackageName(), MediaInfoActivity.class.getName())
                .putStringArrayListExtra(MediaInfoActivity.EXTRA_CAPTURE_IDS, new ArrayList<>(Arrays.asList(ids)));
    }

    private static MediaInfoActivity open(Intent intent) {
        return Robolectric.buildActivity(MediaInfoActivity.class, intent).setup().get();
    }
}
