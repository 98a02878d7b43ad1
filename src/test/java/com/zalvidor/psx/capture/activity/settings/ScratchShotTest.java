package com.zalvidor.psx.capture.activity.settings;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScratchShotTest {
    @Test
    public void shot() throws Exception {
        CameraRig.install();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(a, "/tmp/settings-root.png");
        ((androidx.preference.PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(com.zalvidor.psx.capture.R.id.fragment_frame)).findPreference("pref_key_screen_about").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.preference.PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(com.zalvidor.psx.capture.R.id.fragment_frame)).findPreference("pref_key_screen_osl").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        draw(a, "/tmp/settings-osl.png");
    }

    private static void draw(SettingsActivity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        Bitmap s = Bitmap.createScaledBitmap(b, root.getWidth() / 3, root.getHeight() / 3, true);
        try (FileOutputStream out = new FileOutputStream(path)) { s.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
