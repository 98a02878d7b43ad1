/*
 * Streams a byte range of a file, stream or Okio Source as an OkHttp request body. writeTo skips
 * offset bytes, then copies length bytes in blocks of at most 131072 bytes, flushing after each
 * block and passing the running total to every registered ProgressListener. Listeners must be
 * added before writeTo runs to see any updates. Only the File constructor makes this body close
 * the source when writing ends; an InputStream or Source passed in is left open for its owner.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class FileChunkRequestBody extends RequestBody {
    private static final int BLOCK_SIZE_BYTES = 131072;
    private static final MediaType CONTENT_TYPE_BINARY = MediaType.get("binary/octet-stream");

    private final long length;
    private final long offset;
    private final BufferedSource source;
    private boolean shouldCloseSource = false;

    private final List<ProgressListener> listeners = new ArrayList<>();

    /**
     * The source is opened here, so this body owns it and closes it in writeTo's finally block.
     */
    public FileChunkRequestBody(File file, long length, long offset) throws FileNotFoundException {
        this(Okio.source(file), length, offset);
        shouldCloseSource = true;
    }

    public FileChunkRequestBody(InputStream stream, long length, long offset) {
        this(Okio.source(stream), length, offset);
    }

    public FileChunkRequestBody(Source source, long length, long offset) {
        this.source = Okio.buffer(source);
        this.length = length;
        this.offset = offset;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    @Override public MediaType contentType() {
        return CONTENT_TYPE_BINARY;
    }

    @Override public long contentLength() {
        return length;
    }

    @Override public void writeTo(BufferedSink sink) throws IOException {
        try {
            // Skips relative to the source's current position; Okio throws EOFException if the
            // source ends before offset bytes.
            source.skip(offset);

            long written = 0;
            while (written < length) {
                // Transfer at most one block at a time so progress can be reported.
                int bytesRead = (int) Math.min(BLOCK_SIZE_BYTES, length - written);
                // write(source, n) needs exactly n bytes and throws EOFException if the source
                // runs short. For example, length 300000 is sent as blocks of 131072, 131072 and
                // 37856 bytes, and listeners see 131072, 262144 and 300000.
                sink.write(source, bytesRead);
                written += bytesRead;
                sink.flush();
                // call progress listener if they subscribed for details.
                for (ProgressListener listener : listeners)
                    listener.update(written);
            }
        } finally {
            // If we opened the Source from a file, make sure to clean it up afterwards.
            if (shouldCloseSource)
                source.close();
        }
    }

    /**
     * The source has already been skipped and consumed after one write, so OkHttp must not replay
     * this body on retry.
     */
    @Override public boolean isOneShot() {
        return true;
    }

    public interface ProgressListener {
        void update(long bytesWritten);
    }
}
