package com.zalvidor.vaultcomms;

/**
 * Progress data for an in-progress, cancelled, or failed upload request.
 */
public interface UploadProgress {
	/**
	 * @return The unique identifier for this upload request.
	 */
	public String getMediaId();

	/**
	 * @return The unique identifier assigned to the uploaded media by the Vault service.
	 */
	public String getVaultId();

	/**
	 * Get the total number of bytes to be uploaded for this upload.
	 */
	public long getTotalBytes();

	/**
	 * @return How many bytes have been uploaded so far in this upload.
	 */
	public long getUploadedBytes();

	/**
	 * @return How many percent of data for this upload has been uploaded so far, or 0 if the total is unknown.
	 */
	public default float getUploadPercent() {
		// Guards against a zero or negative total, which would make the float division yield NaN
		// or Infinity.
		if (getTotalBytes() <= 0) {
			return 0f;
		}

		// The multiply happens in float, so there is no integer truncation. For example, 512 of
		// 2048 bytes gives 25.0. The result is not clamped to 100.
		return 100f * getUploadedBytes() / getTotalBytes();
	}

	/**
	 * @return Whether an upload for this was started.
	 */
	public boolean isStarted();

	/**
	 * @return True if the upload has been cancelled, false otherwise.
	 */
	public boolean isCancelled();

	/**
	 * @return True if the upload has finished successfully, false otherwise.
	 */
	public boolean isSuccessful();

	/**
	 * @return True if a previous attempt at uploading this upload request has failed.
	 */
	public boolean isFailed();

	/**
	 * @return True if the upload is currently working, false otherwise.
	 */
	public boolean isWorking();
}
