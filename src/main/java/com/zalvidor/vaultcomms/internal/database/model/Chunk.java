/*
 * A database record for one piece of a file upload: which byte range of a local file to read,
 * where and how to send it, how far sending has got, and which upload it belongs to. Source and
 * Destination are always created with the Chunk, so they are never null on a new instance.
 */
package com.zalvidor.vaultcomms.internal.database.model;

import com.zalvidor.vaultcomms.internal.uploader.VaultRfuResponse;

import java.util.Map;

public class Chunk {

    /**
     * Stays 0 until the chunk is stored; the insert statement turns 0 into a key chosen by the
     * database.
     */
    public int id;

    public int uploadId;

    public State state = State.NEW;

    public long bytesSent = 0;

    public Source source = new Source();

    public Destination destination = new Destination();

    public static class Source {
        public String path;

        public long offset;

        public long length;
    }

    public static class Destination {
        public String url;

        public String method;

        public Map<String, String> headers;

    }

    public enum State {
        NEW,
        QUEUED,
        SUCCESS,
        FAILURE;

        public static String chunkStateToString(State state) {
            return state == null ? null : state.name();
        }

        public static State chunkStateFromString(String name) {
            return name == null ? null : valueOf(name);
        }
    }


    public Chunk() {
    }

    public Chunk(Upload parent) {
        uploadId = parent.id;
    }

    /**
     * Copies one chunk entry of the RFU response: the entry's chunkStart becomes the source
     * offset, and its uri, method and headers become the destination. parent must not be null.
     */
    public Chunk(Upload parent, VaultRfuResponse.File.Chunk rfuChunk, String filePath) {
        uploadId = parent.id;
        source.path = filePath;
        source.length = rfuChunk.length;
        source.offset = rfuChunk.chunkStart;
        destination.url = rfuChunk.uri;
        destination.method = rfuChunk.method;
        destination.headers = rfuChunk.getHeaderMap();
        state = State.NEW;
    }

}
