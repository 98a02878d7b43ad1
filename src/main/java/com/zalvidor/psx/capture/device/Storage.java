package com.zalvidor.psx.capture.device;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for retrieving application file locations
 */
public final class Storage
{
    private final static Logger LOGGER = LoggerFactory.getLogger(Storage.class);

    /**
     * Caches directory URIs per type. Only successfully created directories are stored, so a
     * failed type is retried on the next call.
     */
    private final static Map<DataType, Uri> URIS;

    static
    {
        URIS = new HashMap<>();
    }

    public enum DataType
    {
        MEDIA("dcim"),
        THUMBNAIL("thumbnails"),
        PREVIEW("previews"),
        INCIDENT("incidents"),
        KEYSTORE("keystores"),
        LOG("logs"),
        CACHE("cache"),
        DEBUG("debug"),
        IMPORTED("imports");

        private final String dirName;

        DataType(final String dirName)
        {
            this.dirName = dirName;
        }
    }

    /**
     * Retrieve the directory location for a certain type of data
     *
     * @param type Data type
     * @return Uri location of directory
     */
    public static Uri getDir(final Context context, final DataType type)
    {
        Uri dir = URIS.get(type);
        if (dir == null)
        {
            final OperationalSettingsRepository operationalSettingsRepository = CaptureDataProvider.getInstance(context).getOperationalSettingsRepository();

            String path = type.dirName;
            if (operationalSettingsRepository.shouldUseStoragePathPrefix())
            {
                // The prefix sits between the files directory and the type directory, e.g.
                // <prefix>/dcim.
                path = operationalSettingsRepository.getStoragePathPrefix() + File.separatorChar + path;
            }

            final File dirFile = new File(context.getFilesDir(), path);
            if (createDirectory(dirFile))
            {
                dir = Uri.fromFile(dirFile);
                URIS.put(type, dir);
            }
            else
            {
                LOGGER.warn("Failed to create directory: {}", path);
                // The empty Uri is returned but not cached.
                dir = Uri.EMPTY;
            }
        }
        return dir;
    }

    public static Uri getFileLocation(final Context context, final DataType type, final String filename)
    {
        final Uri dir = getDir(context, type);
        // Only the last path segment of the filename is kept. "a/b.jpg" becomes "b.jpg", and null
        // becomes an empty name.
        return dir.buildUpon().appendPath(cleanFileName(filename)).build();
    }

    /**
     * For a given filename string, strip off any path and return just the filename.
     *
     * @param filename The filename to clean
     * @return Just the filename, without any paths
     */
    private static String cleanFileName(String filename)
    {
        String finalName = "";
        if (filename != null)
        {
            finalName = filename;
            final int slashIndex = filename.lastIndexOf(File.separatorChar);
            if (slashIndex >= 0)
            {
                finalName = filename.substring(slashIndex + 1);
            }
        }
        return finalName;
    }

    /**
     * Checks if a provided URI is pointing to a readable file.
     *
     * @param uri URI pointing to a file
     * @return True if a URI is pointing to a readable file
     */
    public static boolean isReadableFile(final Uri uri)
    {
        boolean isReadableFile = false;

        // A null URI or one without a path counts as not readable.
        if (uri != null && !TextUtils.isEmpty(uri.getPath()))
        {
            final File file = new File(uri.getPath());
            isReadableFile = file.exists() && file.canRead();
        }

        return isReadableFile;
    }

    private static boolean createDirectory(final File dir)
    {
        // A directory that already exists counts as success.
        boolean result = true;
        if (!dir.isDirectory())
        {
            try
            {
                result = dir.mkdirs();
            }
            catch (SecurityException ex)
            {
                LOGGER.error("unable to create directory: " + dir, ex);
            }
        }
        return result;
    }
}
