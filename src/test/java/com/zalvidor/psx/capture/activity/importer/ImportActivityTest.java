package com.zalvidor.psx.capture.activity.importer;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.MediaRows;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportActivityTest {

    @Rule
    public final RegisteredDevice device = new RegisteredDevice();

    private Application app;
    private CaptureDataProvider data;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        data = CaptureDataProvider.getInstance(app);
        Robolectric.setupContentProvider(OtherAppFiles.class, OtherAppFiles.AUTHORITY);
    }

    @Test
    public void sharedFileBecomesAReviewCard() throws Exception {
        Uri png = OtherAppFiles.png(app, "holiday.png");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png)
                .setClass(app, ImportActivity.class);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, share).setup().get();
        RecyclerView list = activity.findViewById(R.id.import_review_list);
        MediaRows.until("one card", () -> list.getAdapter().getItemCount() == 2);
        MediaRows.until("row", () -> onDataThread(data, () -> data.getMediaRepository().getMediaWithStates(MediaState.IMPORTING)).size() == 1);
        List<Media> rows = onDataThread(data, () -> data.getMediaRepository().getMediaWithStates(MediaState.IMPORTING));
        assertEquals(1, rows.size());
        System.out.println(rows.get(0) + " " + rows.get(0).getFilePath() + " " + rows.get(0).getThumbnail() + " " + rows.get(0).getMediaType());
        MediaRows.until("texts", () -> MediaRows.texts(list).contains("holiday.png"));
        System.out.println(MediaRows.texts(activity.getWindow().getDecorView()));
    }

    /** Another app's files, served as its FileProvider would: a display name, a size and the bytes. */
    public static class OtherAppFiles extends ContentProvider {
        static final String AUTHORITY = "org.example.gallery.files";

        static Uri png(Application app, String name) throws Exception {
            File file = file(app, name);
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
            return Uri.parse("content://" + AUTHORITY + "/" + name);
        }

        private static File file(android.content.Context context, String name) {
            File dir = new File(context.getCacheDir(), "other-app");
            dir.mkdirs();
            return new File(dir, name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File file = file(getContext(), uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(getContext(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
