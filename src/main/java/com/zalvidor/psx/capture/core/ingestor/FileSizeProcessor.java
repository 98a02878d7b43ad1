/*
 * Stores the media file's length in bytes on the media object and under the file-size metadata
 * key.
 */
package com.zalvidor.psx.capture.core.ingestor;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MetadataKey;

import java.io.File;

class FileSizeProcessor implements MediaProcessor {

    @Override
    public void process(Media media) {
        File file = new File(media.getFilePath());
        // File.length gives 0 when the path is missing or cannot be read, so 0 is stored in that
        // case.
        long length = file.length();
        media.setFileSize(length);
        media.getMetadata().put(MetadataKey.FILE_SIZE, length);
    }
}
