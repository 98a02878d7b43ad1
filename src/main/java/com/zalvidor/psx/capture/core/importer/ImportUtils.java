/*
 * Reads the display name and byte size of a file or content URI for ImportTask's naming, metadata
 * and progress. Both methods switch on the URI scheme and query the ContentResolver for content
 * URIs, falling back to a name from the URI path, or to -1 for size, when the lookup yields
 * nothing.
 */
package com.zalvidor.psx.capture.core.importer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utilities class for import operations.
 */
final class ImportUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImportUtils.class);

    static String getOriginalFileName(Context context, Uri uri) {
        String fileName = null;
        // Switching on a null string throws, so URIs without a scheme go straight to the path
        // fallback.
        if (uri.getScheme() != null) {
            switch (uri.getScheme()) {
                case "file":
                    // FilenameUtils.getName drops the directories: a path ending in /a/b/photo.jpg
                    // gives photo.jpg.
                    fileName = FilenameUtils.getName(uri.getPath());
                    break;
                case "content":
                    try (Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null)) {
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            fileName = FilenameUtils.getName(
                                    returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                        }
                        // When DISPLAY_NAME is missing or empty the DATA column's path is tried;
                        // errors here, such as a missing column or a null cursor, are only logged.
                        if (TextUtils.isEmpty(fileName)) {
                            // Fall back on the file path in the data column.
                            try {
                                String str = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                if (!TextUtils.isEmpty(str)) {
                                    fileName = FilenameUtils.getName(str);
                                }
                            } catch (Exception ex) {
                                LOGGER.warn("Failed to get filename with fallback method.", ex);
                            }
                        }
                    }
                    break;
            }
        }

        // Last resort: the final segment of the URI path, which can still be null or empty.
        if (TextUtils.isEmpty(fileName)) {
            fileName = FilenameUtils.getName(uri.getPath());
            LOGGER.warn("Failed to get imported filename. Best guess was {}.", fileName);
        }

        return fileName;
    }

    static long getOriginalFileSize(Context context, Uri uri) {
        if (uri.getScheme() != null) {
            switch (uri.getScheme()) {
                case "file":
                    // File.length gives 0 for a missing file, which makes ImportTask skip progress
                    // updates.
                    return new File(uri.getPath()).length();
                case "content":
                    try (Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null)) {
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            // parseLong throws on a null or non-numeric SIZE; ImportTask catches
                            // that and treats the size as unknown.
                            return Long.parseLong(returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.SIZE)));
                        }
                    }
            }
        }
        return -1;
    }

}
