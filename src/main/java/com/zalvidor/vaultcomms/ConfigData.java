package com.zalvidor.vaultcomms;

/**
 * Data describing this device's Vault configuration.
 * @see ConfigDownloader
 */
public interface ConfigData {
	/** Minimum allowed video resolution setting. */
	public String getVideoResolutionMin();
	/** Maximum allowed video resolution setting. */
	public String getVideoResolutionMax();
	/** Minimum allowed photo resolution setting. */
	public int getPhotoResolutionMin();
	/** Maximum allowed photo resolution setting. */
	public int getPhotoResolutionMax();

	/**
	 * Default for uploading only while charging; the paired getAllowOverride method says whether
	 * the user may change it.
	 */
	public boolean getDefaultUploadOnlyWhenCharging();
	public boolean getAllowOverrideUploadOnlyWhenCharging();

	public boolean getDefaultUploadOverCellular();
	public boolean getAllowOverrideUploadOverCellular();

	/**
	 * Boxed Boolean, so unlike the primitive getters above this one can return null.
	 */
	public Boolean getAllowMediaImport();
}
