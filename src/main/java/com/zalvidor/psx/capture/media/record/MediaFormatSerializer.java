/*
 * Serializes the part of a MediaFormat needed to rebuild an encoder's output for playback through
 * the Java serialization hooks, and builds a new MediaFormat when read back. The stream holds a
 * three-char header, a version byte and the UTF mime string. Each integer key follows as a
 * presence flag plus its value, then each codec-specific data buffer as a presence flag, one
 * length byte and the bytes. writeObject and readObject must visit the keys in the same order,
 * because nothing in the stream names a key.
 */
package com.zalvidor.psx.capture.media.record;

import android.media.MediaFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

public class MediaFormatSerializer implements Serializable {
    /**
     * Written with writeChars, so each letter takes two bytes and is checked back one char at a
     * time.
     */
    private static final char[] MFC_HEADER = "MFC".toCharArray();
    private static final byte MFC_VERSION = 0;
    private MediaFormat mMediaFormat;

    MediaFormatSerializer(MediaFormat mediaFormat) {
        mMediaFormat = mediaFormat;
    }

    public MediaFormat get() {
        return mMediaFormat;
    }

    /**
     * Called by ObjectOutputStream when this object is written; since it never calls
     * defaultWriteObject, only what this method emits is stored for the instance.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeChars(new String(MFC_HEADER));
        oos.writeByte(MFC_VERSION);
        oos.writeUTF(mMediaFormat.getString("mime"));
        writeIntKey(oos, "width");
        writeIntKey(oos, "height");
        writeIntKey(oos, "color-standard");
        writeIntKey(oos, "color-transfer");
        writeIntKey(oos, "bitrate");
        writeIntKey(oos, "max-bitrate");
        writeIntKey(oos, "color-range");
        writeIntKey(oos, "channel-count");
        writeIntKey(oos, "sample-rate");
        writeCSD(oos, "csd-0");
        writeCSD(oos, "csd-1");
    }

    private void readObject(ObjectInputStream ois) throws IOException {
        for(char headerChar : MFC_HEADER) {
            if(ois.readChar() != headerChar) {
                throw new IOException("Could not deserialize MediaFormat, the header was incorrect.");
            }
        }

        // Read as a signed byte; any version up to the current one passes, so a stream from an
        // older version is not refused here.
        int version = ois.readByte();

        if(version > MFC_VERSION) {
            throw new IOException("Could not deserialize MediaFormat, the version was too high.");
        }

        // A key that was absent when written stays absent here, because each reader sets a key
        // only when its flag is true.
        mMediaFormat = new MediaFormat();
        mMediaFormat.setString("mime", ois.readUTF());
        readIntKey(ois, "width");
        readIntKey(ois, "height");
        readIntKey(ois, "color-standard");
        readIntKey(ois, "color-transfer");
        readIntKey(ois, "bitrate");
        readIntKey(ois, "max-bitrate");
        readIntKey(ois, "color-range");
        readIntKey(ois, "channel-count");
        readIntKey(ois, "sample-rate");
        readCSD(ois, "csd-0");
        readCSD(ois, "csd-1");
    }

    private void writeIntKey(ObjectOutputStream outputStream, String key) throws IOException {
        boolean containsKey = mMediaFormat.containsKey(key);
        outputStream.writeBoolean(containsKey);

        if(containsKey) {
            outputStream.writeInt(mMediaFormat.getInteger(key));
        }
    }

    private void writeFloatKey(ObjectOutputStream outputStream, String key) throws IOException {
        boolean containsKey = mMediaFormat.containsKey(key);
        outputStream.writeBoolean(containsKey);

        if(containsKey) {
            outputStream.writeFloat(mMediaFormat.getFloat(key));
        }
    }

    private void writeCSD(ObjectOutputStream outputStream, String key) throws IOException {
        boolean containsKey = mMediaFormat.containsKey(key);
        outputStream.writeBoolean(containsKey);

        if(containsKey) {
            // duplicate leaves the format's own buffer position untouched while the data is copied
            // out.
            ByteBuffer bb = mMediaFormat.getByteBuffer(key).duplicate();
            byte[] data = new byte[bb.remaining()];
            bb.get(data);

            // The cap follows from the single length byte: 255 bytes still fits, while a 300-byte
            // csd-0 is refused.
            if(data.length > 255) {
                throw new IOException("Could not serialize MediaFormat, " + key + " is longer than 255 bytes.");
            }

            // The length is written as a single byte ahead of the data.
            outputStream.write(data.length);
            outputStream.write(data);
        }
    }

    private void readIntKey(ObjectInputStream inputStream, String key) throws IOException {
        boolean containsKey = inputStream.readBoolean();

        if(containsKey) {
            mMediaFormat.setInteger(key, inputStream.readInt());
        }
    }

    private void readFloatKey(ObjectInputStream inputStream, String key) throws IOException {
        boolean containsKey = inputStream.readBoolean();

        if(containsKey) {
            mMediaFormat.setFloat(key, inputStream.readFloat());
        }
    }

    private void readCSD(ObjectInputStream inputStream, String key) throws IOException {
        boolean containsKey = inputStream.readBoolean();

        if(containsKey) {
            // read() returns the length byte as 0 to 255, so a stored 2 allocates two bytes for
            // the data that follows.
            byte[] buffer = new byte[inputStream.read()];
            inputStream.read(buffer);

            mMediaFormat.setByteBuffer(key, ByteBuffer.wrap(buffer));
        }
    }
}
