/*
 * Turns app actions such as captures, tag application, upload failures and imports into named
 * analytics events. Each public method gets the shared Instrumentation, returns at once when no
 * event collector is registered, fills a fresh Bundle and passes it to Instrumentation.logEvent
 * under a name from Keys. Capture events first read photo EXIF data or video and audio file
 * metadata, so media files are opened only when some collector will receive the event.
 */
package com.zalvidor.psx.capture.reporting;

import android.graphics.Point;
import android.os.Bundle;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Metadata;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.media.ExifReader;
import com.zalvidor.psx.capture.media.MediaMetadataReader;

public final class EventFactory {
	/**
	 * Chooses the bundle builder and event name by media type. MEDIA_MARK events carry an empty
	 * bundle, and a type not listed here leaves the switch without logging anything. numberOfMarks
	 * is recorded only for video and audio.
	 */
	public static void mediaCaptured(Media media, int numberOfMarks) {
		final Instrumentation instrumentation = Instrumentation.instance();
		// This return comes before any reader is built, so no media file is opened when nothing
		// would receive the event.
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		switch (media.getMediaType()) {
			case PHOTO:
				bundlePhoto(media, bundle);
				instrumentation.logEvent(Keys.EVENT_CAPTURE_PHOTO, bundle);
				break;
			case VIDEO:
				bundleVideo(media, numberOfMarks, bundle);
				instrumentation.logEvent(Keys.EVENT_CAPTURE_VIDEO, bundle);
				break;
			case AUDIO:
				bundleAudio(media, numberOfMarks, bundle);
				instrumentation.logEvent(Keys.EVENT_CAPTURE_AUDIO, bundle);
				break;
			case MEDIA_MARK:
				instrumentation.logEvent(Keys.EVENT_CAPTURE_MEDIA_MARK, bundle);
				break;
		}
	}

	/**
	 * Reads exposure values and pixel size from the photo's EXIF data. The resolution is stored
	 * three ways, so a 4032 by 3024 image gives resolutionX 4032, resolutionY 3024 and resolution
	 * "4032x3024".
	 */
	private static void bundlePhoto(Media media, Bundle bundle) {
		final ExifReader reader = new ExifReader(media);

		bundle.putDouble("aperture", reader.getAperture());
		bundle.putBoolean("flashFired", reader.flashFired());
		bundle.putInt("ISO", reader.getIso());
		bundle.putDouble("shutterSpeed", reader.getShutterSpeed());

		Point resolution = reader.getResolution();
		bundle.putInt("resolutionX", resolution.x);
		bundle.putInt("resolutionY", resolution.y);
		bundle.putString("resolution", resolution.x + "x" + resolution.y);
	}

	private static void bundleVideo(Media media, int numberOfMarks, Bundle bundle) {
		// The reader is released in finally so it is freed even when a getter throws. The
		// exception still reaches mediaCaptured's caller, and no event is logged in that case.
		final MediaMetadataReader reader = new MediaMetadataReader(media);
		try {
			// Duration comes from the Media object itself, while bitrate and resolution come from
			// the opened reader.
			bundle.putLong("duration", media.getDuration());
			bundle.putLong("bitrateRaw", reader.getBitrateRaw());
			bundle.putString("bitrate", reader.getBitrateFormatted());
			bundle.putInt("mediaMarkCount", numberOfMarks);

			Point resolution = reader.getResolution();
			bundle.putInt("resolutionX", resolution.x);
			bundle.putInt("resolutionY", resolution.y);
			bundle.putString("resolution", resolution.x + "x" + resolution.y);
		} finally {
			reader.release();
		}
	}

	private static void bundleAudio(Media media, int numberOfMarks, Bundle bundle) {
		// Same steps as bundleVideo without resolution. The finally block frees the reader on
		// every exit path.
		final MediaMetadataReader reader = new MediaMetadataReader(media);
		try {
			bundle.putLong("duration", media.getDuration());
			bundle.putLong("bitrateRaw", reader.getBitrateRaw());
			bundle.putString("bitrate", reader.getBitrateFormatted());
			bundle.putInt("mediaMarkCount", numberOfMarks);
		} finally {
			reader.release();
		}
	}

	public static void tagsApplied(int totalTags, boolean tagSearchUsed, int mediaTagged) {
		final Instrumentation instrumentation = Instrumentation.instance();
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putInt("numberOfTags", totalTags);
		bundle.putBoolean("tagSearchUsed", tagSearchUsed);
		bundle.putInt("mediaTagged", mediaTagged);
		instrumentation.logEvent(Keys.EVENT_TAGS_APPLIED, bundle);
	}

	public static void uploadQueued(String origin, MediaType type, boolean incidentSet, int tagsApplied, long timeOnDevice) {
		final Instrumentation instrumentation = Instrumentation.instance();
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		instrumentation.logEvent(Keys.EVENT_UPLOAD_QUEUED, bundle);
	}

	/**
	 * The code and message are stored exactly as given, null included, under errorCode and
	 * errorMessage.
	 */
	public static void uploadFailed(String code, String message) {
		final Instrumentation instrumentation = Instrumentation.instance();
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putString("errorCode", code);
		bundle.putString("errorMessage", message);
		instrumentation.logEvent(Keys.EVENT_UPLOAD_FAILED, bundle);
	}

	public static void mediaRestored(boolean metadataRecovered, int recoveryTime, int recoveredBytes) {
		final Instrumentation instrumentation = Instrumentation.instance();
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		instrumentation.logEvent(Keys.EVENT_MEDIA_RECOVERED, bundle);
	}

	/**
	 * metadata must be non-null, because IMPORT_METHOD is read from it even when itemCount is
	 * zero.
	 */
	public static void importEvent(int itemCount, Metadata metadata) {
		final Instrumentation instrumentation = Instrumentation.instance();
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putInt("itemsImported", itemCount);
		bundle.putString("importSource", metadata.get(MetadataKey.IMPORT_METHOD));
		instrumentation.logEvent(Keys.EVENT_MEDIA_IMPORT_EVENT, bundle);
	}

	public static void importMedia(Media media) {
		final Instrumentation instrumentation = Instrumentation.instance();
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		// Every value here comes from the media's Metadata rather than from opening the file,
		// unlike the capture events.
		final Metadata metadata = media.getMetadata();
		bundle.putString("mimeType", metadata.get(MetadataKey.MIME_TYPE));
		bundle.putString("fileType", metadata.get(MetadataKey.FILE_TYPE_NAME));
		bundle.putString("importMethod", metadata.get(MetadataKey.IMPORT_METHOD));
		// -1 is the default handed to getLong, so a missing size can be told apart from a real
		// 0-byte file.
		bundle.putLong("fileSize", metadata.getLong(MetadataKey.FILE_SIZE, -1));
		instrumentation.logEvent(Keys.EVENT_MEDIA_IMPORTED, bundle);
	}

	/**
	 * reason is recorded under discardType exactly as given.
	 */
	public static void importDiscarded(String reason) {
		final Instrumentation instrumentation = Instrumentation.instance();
		if (!instrumentation.hasEventCollectors()) {
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putString("discardType", reason);
		instrumentation.logEvent(Keys.EVENT_MEDIA_IMPORT_DISCARD, bundle);
	}
}
