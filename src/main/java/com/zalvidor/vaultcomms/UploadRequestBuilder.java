package com.zalvidor.vaultcomms;

import com.zalvidor.vaultcomms.internal.uploader.UploadRequestBuilderImpl;

import java.io.IOException;
import java.util.Date;

/**
 * Builds data about an upload request that can be enqueued for upload
 */
public interface UploadRequestBuilder {
	/**
	 * Returns a new builder on every call; no state is shared between requests.
	 */
	static UploadRequestBuilder getInstance() {
		return new UploadRequestBuilderImpl();
	}

	UploadRequestBuilder setTimestamp(Date date);

	/**
	 * Sets the unique reference for this entry in the phone, so the caller can check the progress by using {@link Uploader#getUploadProgressForMediaId(String)}
	 *
	 * @param mediaId the id to set
	 * @return this builder.
	 */
	UploadRequestBuilder setMediaId(String mediaId);

	UploadRequestBuilder setMimeType(String mimeType);

	UploadRequestBuilder setMediaType(MediaType type);

	UploadRequestBuilder setFile(String filePath) throws IOException;

	UploadRequestBuilder setDuration(long duration);

	UploadRequestBuilder setIncidentNames(String... name);

	UploadRequestBuilder addTag(String tagId, String tagOptionId);

	/**
	 * Returns void, so unlike the setters it cannot be chained.
	 */
	void addGenericMetadata(String key, Object value);

	/**
	 * Also void; call it on its own rather than in a builder chain.
	 */
	void addGenericMetadata(Date date, String metaName, Object metaValue);

	UploadRequestBuilder addLocation(double lat, double lon, Date date);

	UploadRequestBuilder addMediaMark(String filePath, Date timestamp) throws IOException;

	UploadRequestBuilder addMediaMarkLocation(double lat, double lon, Date date);

	/**
	 * Produces the request passed to Uploader.enqueue.
	 */
	UploadRequest build();
}
