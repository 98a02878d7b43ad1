/*
 * Lists the kinds of media accepted for upload; each SerializedName is the string Gson reads and
 * writes, and only video and audio are marked playable.
 */
package com.zalvidor.vaultcomms;

import com.google.gson.annotations.SerializedName;

/**
 * Media types supported for upload.
 */
public enum MediaType {
	@SerializedName("generic") FILE(false),
	@SerializedName("photo") PHOTO(false),
	@SerializedName("video") VIDEO(true),
	@SerializedName("audio") AUDIO(true),
	@SerializedName("log") LOG(false);

	public final boolean isPlayable;

	MediaType(boolean isPlayable) {
		this.isPlayable = isPlayable;
	}

}
