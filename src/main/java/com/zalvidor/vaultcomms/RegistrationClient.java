package com.zalvidor.vaultcomms;

/**
 * Client for registering with a Vault instance using provisioning information.
 */
public interface RegistrationClient {
	/**
	 * A single-method interface, so callers can pass a lambda. It is invoked once a registration
	 * attempt completes without problems, as described on the method.
	 */
	public interface SuccessCallback {
		/**
		 * Called when registration has completed without problems.
		 * Implementations of this method should avoid long operations; if they must be performed,
		 * spawn a new thread from within the callback to perform them.
		 */
		public void onRegistrationComplete();
	}

	/**
	 * Carries no error detail, so callers only learn that the attempt failed. Whether it or the
	 * success callback fires ends that attempt.
	 */
	public interface FailureCallback {
		/** Called when an error occurs during registration. */
		public void onRegistrationError();
	}

	/**
	 * Starts a provisioning to completion with the given provisioning URL.
	 *
	 * @param provisioningUrl URL used for provisioning this app.
	 * @param onSuccess       Callback for successful registration
	 * @param onFailure       Callback for registration failure conditions
	 * @throws IllegalStateException If a registration attempt is already in progress.
	 */
	void registerWithUrl(String provisioningUrl, SuccessCallback onSuccess, FailureCallback onFailure) throws IllegalStateException;

	/**
	 * Starts a provisioning to completion with the given QR code's JSON payload contents.
	 *
	 * @param qrCodeJson JSON payload provided within the QR code.
	 * @param onSuccess  Callback for successful registration
	 * @param onFailure  Callback for registration failure conditions
	 * @throws IllegalStateException If a registration attempt is already in progress.
	 */
	void registerWithQrCode(String qrCodeJson, SuccessCallback onSuccess, FailureCallback onFailure) throws IllegalStateException;

	/**
	 * @return True if a provisioning attempt is already in progress, false otherwise.
	 */
	boolean registrationInProgress();

	/**
	 * Registers the device with mock registration data.
	 *
	 * @throws IllegalAccessError if mock registration is not permitted.
	 */
	void mockRegister() throws IllegalAccessError;

	/**
	 * Deregisters the device from IDM and Vault, removing any stored key information.
	 *
	 * @throws IllegalStateException if VaultComms is already deregistered.
	 */
	void deregister() throws IllegalStateException;
}
