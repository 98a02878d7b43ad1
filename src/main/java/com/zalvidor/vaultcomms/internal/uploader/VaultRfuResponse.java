/*
 * Reads the server's reply to an upload request: parseJson turns the JSON into this object, giving
 * a completion URL, a tag-list resource and, for each file, its details and a destination split
 * into chunks. Each chunk carries the URI, method and headers for one request, and getHeaderMap
 * flattens those headers into a key-to-value map.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import com.google.gson.annotations.Expose;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaultRfuResponse {

    /**
     * Returns null for a null or empty string instead of parsing; otherwise Gson does the work,
     * and malformed JSON makes it throw JsonSyntaxException.
     */
    public static VaultRfuResponse parseJson(String jsonString) {
        if(jsonString == null || jsonString.isEmpty()){
            return null;
        }
        return GsonSingleton.getGson().fromJson(jsonString, VaultRfuResponse.class);
    }

    @Expose
    public Resources resources;

    @Expose
    public String completionUrl;

    @Expose
    public List<File> files;

    /**
     * Starts with an empty files list, so a reply built without files still gives a list to
     * iterate.
     */
    public VaultRfuResponse() {
        files = new ArrayList<>();
    }

    public static class Resources {

        @Expose
        public TagList tagList;

        public static class TagList {
            @Expose
            public String lastModified;

            @Expose
            public String uri;
        }
    }

    public static class File {

        @Expose
        public FileDetails file;

        @Expose
        public Destination destination;

        /**
         * Details and destination are created up front, and the destination starts with an empty
         * chunk list.
         */
        public File() {
            this.file = new FileDetails();
            this.destination = new Destination();
        }

        public static class FileDetails {

            @Expose
            public String id;

            @Expose
            public String name;

            @Expose
            public long size;

            public FileDetails() {

            }
        }

        public static class Destination {

            @Expose
            public String type;

            @Expose
            public List<Chunk> chunks;

            public Destination() {
                this.chunks = new ArrayList<>();
            }
        }

        public static class Chunk {

            @Expose
            public long chunkStart;

            @Expose
            public long length;

            @Expose
            public String uri;

            @Expose
            public String method;

            @Expose
            public List<Header> headers;

            public Chunk() {
                this.headers = new ArrayList<>();
            }

            /**
             * Builds a fresh map on each call; a null headers list gives an empty map, and when
             * two headers share a key the later one in the list wins.
             */
            public Map<String, String> getHeaderMap() {
                Map<String, String> headerMap = new HashMap<>();
                if (headers != null) {
                    for (Header header : headers) {
                        headerMap.put(header.key, header.value);
                    }
                }
                return headerMap;
            }

            public static class Header {

                @Expose
                public String key;

                @Expose
                public String value;
            }
        }
    }
}
