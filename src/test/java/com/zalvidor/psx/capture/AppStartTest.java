/*
 * Drives the app's start the way the system would: startLauncher finds the launcher activity
 * through the package manager, start builds it with Robolectric and runs the main looper dry, and
 * the activities it starts are followed in turn. The decor view of the last activity is then drawn
 * to a PNG and its visible texts written to a text file. The RegisteredDevice rule holds the
 * device state both tests start from.
 */
package com.zalvidor.psx.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidor.psx.capture.activity.capture.CaptureActivity;
import com.zalvidor.psx.capture.activity.register.RegistrationActivity;
import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app on its host: the real CaptureApplication is created (Robolectric does it from
 * the manifest), the launcher activity is started as the system starts it, and every activity it hands
 * on to is followed. What the last one shows is written to target/start/: on a fresh install
 * (screen.png, screen.txt), and once the device is registered with the stand-in servers of stubs/ and
 * has the host's cameras (registered.png, registered.txt).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = CameraRig.PHONE, shadows = {CameraRig.Session.class, CameraRig.JpegImage.class, CameraRig.Codec.class})
public class AppStartTest {

    // Each test starts unregistered, so the first test sees the state of a fresh install.
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    @Test
    public void freshInstallShowsRegistration() throws Exception {
        assertEquals(RegistrationActivity.class, startLauncher("screen").getClass());
    }

    @Test
    public void registeredDeviceShowsCapture() throws Exception {
        // The registration activity must finish with RESULT_OK; the assertion stops the test here
        // if registering failed, before the launcher runs.
        Activity registration = device.register(device.server().newRegistrationUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // Cameras are installed only after registering, so the launcher run starts with a
        // registered device that has cameras.
        CameraRig.install();
        assertEquals(CaptureActivity.class, startLauncher("registered").getClass());
    }

    private static Activity startLauncher(String name) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Finds the activities declaring MAIN and LAUNCHER in this package; the first match is the
        // one started.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertFalse("no launcher activity", launchers.isEmpty());
        // setClassName makes the intent explicit, and NEW_TASK matches how a launcher starts an
        // app.
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity shown = start(launch);
        TextureView preview = shown.findViewById(R.id.preview);
        // Only a screen with an R.id.preview view gets the rig's preview; other screens skip this
        // step.
        if (preview != null) CameraRig.showPreview(preview);
        // At most five hops, so a chain of activities that keeps starting others cannot loop
        // forever. Example: a launcher that starts one other activity ends after one hop, when the
        // next poll returns null.
        for (int hops = 0; hops < 5; hops++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An implicit intent has no component for start to load, so following stops there.
            if (next == null || next.getComponent() == null) break;
            shown = start(next);
        }

        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        File dir = new File("target/start");
        dir.mkdirs();
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero width or
        // height when the decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            // The first line names the shown activity; the texts follow in the order of the view
            // tree.
            out.println(shown.getClass().getName());
            for (String text : texts) out.println(text);
        }
        assertTrue("the screen shows no text", !texts.isEmpty());
        return shown;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible; idling the main
        // looper then runs posted work, so activities started from it are recorded for the next
        // hop.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out, so the final assertion needs at least one
        // non-empty text on screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
