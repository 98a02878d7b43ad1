package com.zalvidor.psx.capture.util;

import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtil.class);


    private FileUtil() {
    }

    /**
     * Close a Closeable object if possible. If a IOException occurs, it will
     * log it as a warning
     *
     * @param closeable
     *            object to be close
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            // Only a fixed message is logged; the exception is not passed to the logger.
            LOGGER.warn("failed to close object");
        }
    }

    /**
     * Move a file to a folder
     *
     * @param srcFilePath
     *            full path of the file to be moved
     * @param dstFolder
     *            name of the folder to move the file to
     */
    public static void moveFile(String srcFilePath, String dstFolder) {
        // The target folder is created next to the source, so "/a/b/x.mp4" with "done" goes to
        // "/a/b/done/x.mp4". The results of mkdir and renameTo are not checked.
        File src = new File(srcFilePath);
        String parent = src.getParent();
        File dirDst = new File(parent, dstFolder);
        dirDst.mkdir();
        if (src.exists()) {
            String fileName = src.getName();
            src.renameTo(new File(dirDst, fileName));
        }
    }

    public static void copyFile(File source, File dest) throws IOException {
        // FileOutputStream truncates dest on open. Both channels are closed by try-with-resources,
        // even if the transfer throws.
        try (FileChannel inChannel = new FileInputStream(source).getChannel();
        FileChannel outChannel = new FileOutputStream(dest).getChannel()) {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }

    public static void removeFile(String filePath) {
        FileUtil.removeFile(new File(filePath));
    }

    /**
     * Remove the given file. This call won't throw any
     * exception.
     * <p>
     *
     * @param targetFile
     *            the file to be removed
     */
    public static void removeFile(File targetFile) {
        // A null file is ignored. A SecurityException or a false result from delete only logs a
        // warning.
        if (targetFile != null) {
            boolean isRemoved = false;
            try{
                isRemoved = targetFile.delete();
            }catch(SecurityException se){
                isRemoved = false;
            }
            if (!isRemoved)
                LOGGER.warn("unable to delete file {}", targetFile.toString());
        }
    }

    
    public static void removeFile(Uri targetFileUri) {
        if (null != targetFileUri) {
            // The Uri's path is used as a local file path, whatever the Uri's scheme.
            String filePath = targetFileUri.getPath();
            LOGGER.debug("cleaning up {}", filePath);
            if (null != filePath) {
                File targetFile = new File(filePath);
                boolean isRemoved = false;
                try{
                    isRemoved = targetFile.delete();
                }catch(SecurityException se){
                    isRemoved = false;
                }
                if (!isRemoved)
                    LOGGER.warn("unable to delete file {}", filePath);
            }
        }
    }

}
