package com.zalvidor.vaultcomms;

import java.util.List;

/**
 * A means of downloading configuration and tag data from Vault.
 */
public interface ConfigDownloader {
	/**
	 * Checked exception thrown by both download methods; the cause carries the underlying failure.
	 */
	public class ConfigDownloaderException extends Exception {
		public ConfigDownloaderException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}

	/**
	 * The device id is passed per call.
	 */
	public ConfigData getConfig(String deviceId) throws ConfigDownloaderException;
	public List<TagData> getTags() throws ConfigDownloaderException;
}
