package com.zalvidor.vaultcomms;

/**
 * Data provided during provisioning needed to initialize and maintain connections with Vault and IDM.
 */
public interface VaultProvisioningData {
	/**
	 * @return True if this app is currently registered to authenticate with an IDM and Vault instance.
	 */
	public boolean getDeviceRegistered();

	/**
	 * @return The ID assigned to this device.
	 */
	public String getDeviceId();

	/**
	 * @return The manufacturer of the device
	 */
	public String getDeviceManufacturer();

	/**
	 * @return The firmware version of the device
	 */
	public String getDeviceFirmwareVersion();

	/**
	 * @return The model number of the device
	 */
	public String getDeviceModelNumber();

	/**
	 * @return The hardware ID of the device.
	 */
	public String getDeviceHardwareId();

	/**
	 * @return The MSI licence
	 */
	public String getMsiLicence();

	/**
	 * @return the URL of the IDM instance that this instance is authenticating with, or null if the IDM URL is not yet known.
	 */
	public String getIdmUrl();

	/**
	 * @return the URL of the Vault instance that this instance is authenticating with, or null if the Vault URL is not yet known.
	 */
	public String getVaultUrl();
}
