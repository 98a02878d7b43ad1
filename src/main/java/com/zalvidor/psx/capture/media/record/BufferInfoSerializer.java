/*
 * Serializes a MediaCodec.BufferInfo through Java serialization with a custom layout. The three
 * header characters are written as UTF-16 chars, then a version byte, then flags, offset, size and
 * presentationTimeUs. Reading checks the header one character at a time and rejects any version
 * above BIC_VERSION.
 */
package com.zalvidor.psx.capture.media.record;

import android.media.MediaCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class BufferInfoSerializer implements Serializable {
	private static final char[] BIC_HEADER = "BIC".toCharArray();
	private static final byte BIC_VERSION = 0;
	private MediaCodec.BufferInfo mBufferInfo;

	BufferInfoSerializer(final MediaCodec.BufferInfo buffer) {
		this.mBufferInfo = buffer;
	}

	public MediaCodec.BufferInfo get() {
		return this.mBufferInfo;
	}

	private void writeObject(final ObjectOutputStream oos) throws IOException {
		oos.writeChars(new String(BIC_HEADER));
		oos.writeByte(BIC_VERSION);
		oos.writeInt(this.mBufferInfo.flags);
		oos.writeInt(this.mBufferInfo.offset);
		oos.writeInt(this.mBufferInfo.size);
		oos.writeLong(this.mBufferInfo.presentationTimeUs);
	}

	private void readObject(final ObjectInputStream input) throws IOException {
		for (char c : BIC_HEADER) {
			if (input.readChar() != c) {
				throw new IOException("Could not deserialize BufferInfo, the header was incorrect.");
			}
		}

		int version = input.readByte();
		if (version > BIC_VERSION) {
			throw new IOException("Could not deserialize BufferInfo, the version was too high.");
		}

		// A new BufferInfo is needed because deserialization does not run this class's
		// constructor, so mBufferInfo starts out null.
		this.mBufferInfo = new MediaCodec.BufferInfo();
		this.mBufferInfo.flags = input.readInt();
		this.mBufferInfo.offset = input.readInt();
		this.mBufferInfo.size = input.readInt();
		this.mBufferInfo.presentationTimeUs = input.readLong();
	}
}
