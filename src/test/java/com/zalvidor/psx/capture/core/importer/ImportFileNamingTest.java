/*
 * Registers the Names provider with Robolectric under its authority, sets the one row it returns,
 * and asks ImportUtils for the original name and size of content, file and http URIs. Names.row is
 * static, so each assignment changes what the next query sees.
 */
package com.zalvidor.psx.capture.core.importer;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zalvidor.psx.capture.testutil.HostRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The original name and size an import works out for a file, from its provider or its path. The
 * copy's generic name is FileNameGenerator's (see its test).
 */
@RunWith(HostRunner.class)
public class ImportFileNamingTest {

    @Test
    public void originalNameComesFromTheProviderOrThePath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Names.class, Names.AUTHORITY);
        Uri content = Uri.parse("content://" + Names.AUTHORITY + "/item/42");

        // Columns are display name, data path and size: the name is the last segment of
        // "album/beach.jpg", and the size string "1234" reads as 1234.
        Names.row = new Object[]{"album/beach.jpg", "/storage/DCIM/other.jpg", "1234"};
        assertEquals("beach.jpg", ImportUtils.getOriginalFileName(context, content));
        assertEquals(1234L, ImportUtils.getOriginalFileSize(context, content));
        // With no display name, the name falls back to the last segment of the data path.
        Names.row = new Object[]{null, "/storage/DCIM/IMG_1.jpg", null};
        assertEquals("IMG_1.jpg", ImportUtils.getOriginalFileName(context, content));
        // No provider serves this authority, so the name is the URI's last path segment, "7".
        assertEquals("7", ImportUtils.getOriginalFileName(context, Uri.parse("content://org.example.none/files/7")));

        File file = new File(context.getCacheDir(), "note.txt");
        Files.write(file.toPath(), new byte[5]);
        // A file URI takes its name from the file and its size from the file's length, here the 5
        // bytes written.
        assertEquals("note.txt", ImportUtils.getOriginalFileName(context, Uri.fromFile(file)));
        assertEquals(5L, ImportUtils.getOriginalFileSize(context, Uri.fromFile(file)));
        // A URI that is neither content nor file gives a size of -1.
        assertEquals(-1L, ImportUtils.getOriginalFileSize(context, Uri.parse("http://example.org/a.png")));
    }

    /** A provider answering every query with one row of display name, data path and size. */
    public static class Names extends ContentProvider {
        static final String AUTHORITY = "org.example.names";
        /**
         * Set by the test before each query; values follow the column order name, path, size.
         */
        static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, projection and sort are ignored; every query gets these three columns and
            // the current row.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.DATA, OpenableColumns.SIZE});
            cursor.addRow(row);
            return cursor;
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
