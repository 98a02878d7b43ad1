/*
 * Keeps this device's Vault registration flag, device id, IDM and Vault URLs and PKCS12 keystore
 * files in app-private SharedPreferences and files. The keystore password is encrypted with an
 * AES/GCM key held under one alias in the Android keystore, and both the ciphertext and its IV are
 * stored in the preferences; getKeystorePassword decrypts it, or stores a new random UUID password
 * when nothing can be decrypted. Construction first deletes legacy preference files and then
 * migrates registered data and keystore files from the capture app, under a static lock that IV
 * creation also takes. Keystores sit under one directory, one ".p12" file per usage name.
 */
package com.zalvidor.vaultcomms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of MutableVaultProvisioningData that persists values locally using {@link SharedPreferences}.
 */
public class LocalVaultProvisioningData implements MutableVaultProvisioningData {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocalVaultProvisioningData.class);

	private static final String PREFS_NAME = "com.zalvidor.capture.vault-comms";
	private static final String PREF_KEY_REGISTERED = "registered";
	private static final String PREF_KEY_DEVICE_ID = "device_id";
	private static final String PREF_KEY_KEYSTORE_FILE_PWD = "keystore_passwd";
	private static final String PREF_KEY_KEYSTORE_FILE_IV = "keystore_iv";
	private static final String PREF_KEY_VAULT_URL = "vault_url";
	private static final String PREF_KEY_IDM_URL = "idm_url";

	private static final String KEYSTORE_KEY_SECRET = "keystore_secret";

	private static final String AES_MODE = "AES/GCM/NoPadding";
	private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
	/**
	 * Usage names that wipeKeyStores deletes and migration moves; getKeystorePath maps each one to
	 * "<usage>.p12".
	 */
	private static final String[] KEYSTORES = {"tls", "signing"};

	/**
	 * Static, so it is shared by every instance; it guards the constructor's cleanup and migration
	 * and IV creation.
	 */
	private static final Object KEYSTORE_LOCK = new Object();
	/**
	 * Relative to the app files directory; the capture app kept the same files directly in
	 * "keystores" under it, which migration reads.
	 */
	private final static String keystorePath = "vault-comms/keystores";
	private Context context;


	private SharedPreferences preferences;

	public LocalVaultProvisioningData(Context ctx) {
		context = ctx;
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Cleanup runs first and may store a legacy keystore password; if migration then proceeds,
		// it replaces that entry with the capture app's encrypted value.
		synchronized (KEYSTORE_LOCK) {
			cleanUpLegacyConfigData();
			migrateExistingPrefsFromCapture();
		}
	}

	@Override
	public boolean getDeviceRegistered() {
		return preferences.getBoolean(PREF_KEY_REGISTERED, false);
	}

	@Override
	public void setDeviceRegistered(boolean registered) {
		preferences.edit().putBoolean(PREF_KEY_REGISTERED, registered).apply();
	}

	@Override
	public String getIdmUrl() {
		return preferences.getString(PREF_KEY_IDM_URL, null);
	}

	@Override
	public void setIdmUrl(String url) {
		preferences.edit().putString(PREF_KEY_IDM_URL, url).apply();
	}

	@Override
	public String getVaultUrl() {
		return preferences.getString(PREF_KEY_VAULT_URL, null);
	}

	@Override
	public void setVaultUrl(String url) {
		preferences.edit().putString(PREF_KEY_VAULT_URL, url).apply();
	}

	@Override
	public void writeKeyStore(KeyStore keyStore, String usage) throws IOException, GeneralSecurityException {
		// This first call creates and stores a password when none decrypts. encrypt returns null
		// on failure, and putString with null removes the key, so the check below throws when
		// encryption failed.
		getKeystorePassword();
		if (preferences.getString(PREF_KEY_KEYSTORE_FILE_PWD, null) == null) {
			throw new KeyStoreException("Keystore password could not be persisted");
		}
		try(FileOutputStream fos = new FileOutputStream(getKeystorePath(usage))) {
			// The password is fetched again, which decrypts the stored value rather than reusing
			// the first call's result.
			keyStore.store(fos, getKeystorePassword().toCharArray());
			fos.flush();
		}
	}

	@Override
	public KeyStore getLoadedKeyStore(String usage) throws IOException, GeneralSecurityException {
		KeyStore keyStore;
		// Throws FileNotFoundException, an IOException, when no keystore has been written for this
		// usage.
		try(FileInputStream fis = new FileInputStream(getKeystorePath(usage))) {
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(fis, getKeystorePassword().toCharArray());
		}

		return keyStore;
	}

	/**
	 * Synchronized on this instance, so two callers on one instance can't both generate and store
	 * different passwords.
	 */
	@Override
	public synchronized String getKeystorePassword() {
		// decrypt returns null for a missing value and on any cipher failure; in both cases a new
		// random UUID becomes the password and replaces the stored one.
		String pwd = decrypt(preferences.getString(PREF_KEY_KEYSTORE_FILE_PWD, null));
		if (pwd == null || pwd.isEmpty()) {
			pwd = UUID.randomUUID().toString();
			setKeyStoreFilePwd(pwd);
		}

		return pwd;
	}

	@Override
	public void wipeKeyStores() {
		for (String usage : KEYSTORES) {
			deleteKeystore(usage);
		}
	}

	@Override
	@SuppressLint("HardwareIds")
	public String getDeviceId() {
		// The stored id is returned first, so the id chosen on the first call stays the same on
		// later calls.
		String id = preferences.getString(PREF_KEY_DEVICE_ID, null);
		if (id != null) {
			return id;
		}

		id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// isEmpty covers both a null and an empty ANDROID_ID.
		if (TextUtils.isEmpty(id)) {
			// Fall back to a UUID if Android ID is unavailable
			id = UUID.randomUUID().toString();
			LOGGER.info("Failed to get device ID. Using random UUID '{}' to identify this device.", id);
		}
		// apply writes to disk asynchronously, but the in-memory preferences hold the id at once,
		// so the next call already returns it.
		preferences.edit().putString(PREF_KEY_DEVICE_ID, id).apply();

		return id;
	}

	@Override
	public String getDeviceManufacturer() {
		return context.getString(R.string.vaultcomms_device_manufacturer);
	}

	@Override
	public String getDeviceFirmwareVersion() {
		return "Android 2.2.6";
	}

	@Override
	public String getDeviceModelNumber() {
		return context.getString(R.string.vaultcomms_device_model);
	}

	@Override
	public String getDeviceHardwareId() {
		return context.getString(R.string.vaultcomms_device_hardware_id);
	}

	@Override
	public String getMsiLicence() {
		return "MSISiDevice";
	}

	private void deleteKeystore(String usage) {
		File ks = getKeystorePath(usage);
		// A missing file is skipped silently; only a failed delete of an existing file is logged.
		if (ks.exists() && ks.isFile()) {
			if (ks.delete()) {
				LOGGER.info("Deleted {} keystore.", usage);
			} else {
				LOGGER.error("Failed to delete {} keystore.", usage);
			}
		}
	}

	private File getKeystorePath(String usage) {
		File ksDir = new File(context.getFilesDir(), keystorePath);
		// Both reading and writing go through here, so the directory is created on demand. The
		// boolean returned by mkdirs is ignored, only a SecurityException is logged, and the path
		// is returned either way.
		if (!ksDir.isDirectory()) {
			try {
				ksDir.mkdirs();
			} catch (SecurityException e) {
				LOGGER.error("unable to create directory: " + ksDir, e);
			}
		}

		return new File(ksDir, usage + ".p12");
	}

	/**
	 * Deletes legacy shared preference files, carrying over the keystore password from the legacy provisioning preferences.
	 */
	private void cleanUpLegacyConfigData() {
		// shared_prefs sits beside the files directory, under the app's data directory.
		File file = new File(context.getFilesDir().getParent() + "/shared_prefs/");
		if (file.exists() && file.isDirectory()) {
			List<String> list = Arrays.asList(file.list());
			String prefsFileToClean = "com.zalvidor.psx.capture_preferences";
			if (list.contains(prefsFileToClean + ".xml")) {
				LOGGER.info("Found legacy redundant shared prefs, deleting... ({})", prefsFileToClean);
				SharedPreferences capturePrefs = context.getSharedPreferences(prefsFileToClean, Context.MODE_PRIVATE);
				// Clearing through the editor also empties the cached SharedPreferences instance,
				// and commit finishes that write before the file is deleted.
				capturePrefs.edit().clear().commit();
				File sharedPrefsFile = new File(file, prefsFileToClean + ".xml");
				sharedPrefsFile.delete();
			}

			prefsFileToClean = "com.zalvidor.psx.capture_provisioning";
			if (list.contains(prefsFileToClean + ".xml")) {
				LOGGER.info("Found legacy shared prefs, migrating... ({})", prefsFileToClean);
				String keystorePasswordKey = "keystorePassword";
				SharedPreferences capturePrefs = context.getSharedPreferences(prefsFileToClean, Context.MODE_PRIVATE);
				String ksPwd = capturePrefs.getString(keystorePasswordKey, null);
				if (ksPwd != null && !ksPwd.isEmpty()) {
					// The legacy value is treated as the plain password and is encrypted into this
					// library's preferences.
					setKeyStoreFilePwd(ksPwd);
				}
				capturePrefs.edit().clear().commit();
				File sharedPrefsFile = new File(file, prefsFileToClean + ".xml");
				sharedPrefsFile.delete();
			}
		}
	}

	/**
	 * Moves registration data and keystores from the capture app's own preferences and files directory
	 * into this library's storage. On failure, the migrated data is removed so the device must re-register.
	 */
	private void migrateExistingPrefsFromCapture() {
		// Returning here once registered means later constructions never overwrite live data.
		if (getDeviceRegistered()) {
			// Don't do any sort of migration if already registered
			return;
		}

		// Validate where we are being ran from
		if (!context.getPackageName().contains("com.zalvidor.psx.capture")) {
			return;
		}

		// The capture app's values live in the preferences file named after the package.
		SharedPreferences oldPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Only migrate if registered in the old preferences
		if (!oldPrefs.getBoolean(PREF_KEY_REGISTERED, false)) {
			return;
		}

		// Old preferences were encrypted with the fixed IV "aQlw.l2ke4Dn".
		String base64InitVector = Base64.encodeToString("aQlw.l2ke4Dn".getBytes(StandardCharsets.US_ASCII), Base64.DEFAULT);

		// Copy preferences
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_KEY_REGISTERED, true);
		editor.putString(PREF_KEY_DEVICE_ID, oldPrefs.getString(PREF_KEY_DEVICE_ID, null)); // device ID
		// The capture app's encrypted password is copied as is; the next entry stores the IV that
		// decrypt will use with it.
		editor.putString(PREF_KEY_KEYSTORE_FILE_PWD, oldPrefs.getString(PREF_KEY_KEYSTORE_FILE_PWD, null)); // encrypted keystore pass
		editor.putString(PREF_KEY_KEYSTORE_FILE_IV, base64InitVector); // IV value (encoded)
		editor.putString(PREF_KEY_VAULT_URL, oldPrefs.getString(PREF_KEY_VAULT_URL, null));
		editor.putString(PREF_KEY_IDM_URL, oldPrefs.getString(PREF_KEY_IDM_URL, null));
		// Once this commit lands, the registered flag is set, so a later construction returns at
		// the first check even if the rest of this method never ran.
		editor.commit(); // Must be synchronous operation

		// Remove values from old preferences
		SharedPreferences.Editor oldEditor = oldPrefs.edit();
		oldEditor.remove(PREF_KEY_REGISTERED);
		oldEditor.remove(PREF_KEY_DEVICE_ID);
		oldEditor.remove(PREF_KEY_KEYSTORE_FILE_PWD);
		oldEditor.remove(PREF_KEY_VAULT_URL);
		oldEditor.remove(PREF_KEY_IDM_URL);
		oldEditor.apply(); // Can be async

		// Copy existing files
		File oldKeyStorePath = new File(context.getFilesDir(), "keystores");
		boolean success = true;
		for (String usage : KEYSTORES) {
			File existingKeystore = new File(oldKeyStorePath, usage + ".p12");

			if (existingKeystore.exists()) {
				File newKeyStore = getKeystorePath(usage);
				try {
					// Commons IO moveFile throws when the destination already exists, and that
					// also counts as a failed migration.
					FileUtils.moveFile(existingKeystore, newKeyStore);
					LOGGER.info("Moved {}.p12 to new location.", usage);
				} catch (Exception e) {
					success = false;
					LOGGER.error("Failed to migrate existing keystore.", e);
					// The first failure stops the loop; keystores already moved stay in the new
					// directory until wipeKeyStores below deletes them.
					break;
				}
			}
		}

		if (!success) {
			// This isn't going to work, need to reprovision.
			LOGGER.warn("Migration of existing config failed. Re-registration will be required.");
			// Removing the copied values, the registered flag among them, makes
			// getDeviceRegistered return false, so registration starts again from nothing.
			editor = preferences.edit();
			editor.remove(PREF_KEY_REGISTERED);
			editor.remove(PREF_KEY_DEVICE_ID);
			editor.remove(PREF_KEY_KEYSTORE_FILE_PWD);
			editor.remove(PREF_KEY_VAULT_URL);
			editor.remove(PREF_KEY_IDM_URL);
			editor.apply();
			wipeKeyStores();
		} else {
			LOGGER.info("Successfully migrated data from old preferences file.");
		}
	}

	private void setKeyStoreFilePwd(String pwd) {
		SharedPreferences.Editor editor = preferences.edit();
		// A failed encrypt passes null, which removes the stored password instead of writing one.
		editor.putString(PREF_KEY_KEYSTORE_FILE_PWD, encrypt(pwd));
		editor.apply();
	}

	/**
	 * Creates the AES key under the alias on first use and loads it afterwards; keystore errors
	 * are swallowed and leave null as the result.
	 */
	private Key getSecretKey() {
		Key secretKey = null;
		try {
			KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
			// The Android keystore is loaded with no stream or password.
			keyStore.load(null);

			if (!keyStore.containsAlias(KEYSTORE_KEY_SECRET)) {
				secretKey = generateSecretKey(keyStore.getProvider());
			} else {
				secretKey = keyStore.getKey(KEYSTORE_KEY_SECRET, null);
			}
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableKeyException e) {/*ignore*/}

		return secretKey;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private Key generateSecretKey(Provider androidKeyStore) {
		Key secretKey = null;
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", androidKeyStore.getName());
			// Turning randomized encryption off lets encrypt supply its own IV through
			// GCMParameterSpec, which the Android keystore otherwise rejects when encrypting.
			KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(KEYSTORE_KEY_SECRET, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
					.setRandomizedEncryptionRequired(false)
					.build();
			keyGenerator.init(keyGenParameterSpec);
			secretKey = keyGenerator.generateKey();
		} catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {/*ignore*/}

		return secretKey;
	}

	private String encrypt(String data) {
		String encryptedData = null;
		byte[] encryptedDataBytes = null;
		try {
			Cipher cipher = Cipher.getInstance(AES_MODE);
			byte[] iv;
			synchronized (KEYSTORE_LOCK) {
				// Removing the IV under the lock makes getInitializationVector store a fresh
				// 12-byte IV, so the stored IV always belongs to the latest ciphertext. Only the
				// keystore password is encrypted, so that ciphertext is the one decrypt reads.
				preferences.edit().remove(PREF_KEY_KEYSTORE_FILE_IV).commit();
				iv = getInitializationVector();
			}
			// 128-bit tag: with a different key or IV, doFinal in decrypt throws
			// AEADBadTagException, a BadPaddingException caught there.
			GCMParameterSpec spec = new GCMParameterSpec(128, iv);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), spec);
			encryptedDataBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
			LOGGER.error("failed to encrypt data", e);
		}
		if (encryptedDataBytes != null)
			encryptedData = Base64.encodeToString(encryptedDataBytes, Base64.DEFAULT);

		return encryptedData;
	}

	private String decrypt(String data) {
		String decryptedData = null;

		if (data == null)
			return null;

		String initVector = preferences.getString(PREF_KEY_KEYSTORE_FILE_IV, null);
		// The method goes on without an IV: getInitializationVector then stores a new random one,
		// the tag check fails, and null is returned, which getKeystorePassword replaces with a new
		// password.
		if (TextUtils.isEmpty(initVector)) {
			LOGGER.error("Cannot decrypt, IV is missing!");
		}

		byte[] decryptedDataBytes = null;
		try {
			Cipher cipher = Cipher.getInstance(AES_MODE);
			GCMParameterSpec spec = new GCMParameterSpec(128, getInitializationVector());

			cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), spec);
			decryptedDataBytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
			LOGGER.error("failed to decrypt data", e);
		}
		if(decryptedDataBytes != null)
			decryptedData = new String(decryptedDataBytes, StandardCharsets.UTF_8);

		return decryptedData;
	}

	/**
	 * Each encrypt creates and stores a new IV, which later decrypts reuse; that is how
	 * decrypt finds the IV used to encrypt.
	 */
	private byte[] getInitializationVector() {
		// encrypt already holds this lock when it calls in (the lock is reentrant), so no other
		// thread can read between its removal of the IV and the creation of the new one.
		synchronized (KEYSTORE_LOCK) {
			String initVector = preferences.getString(PREF_KEY_KEYSTORE_FILE_IV, null);
			if (!TextUtils.isEmpty(initVector))
				return Base64.decode(initVector, Base64.DEFAULT);

			//Generate the initialization vector and write it to the shared preferences
			byte[] iv = new byte[12];
			SecureRandom random = new SecureRandom();
			random.nextBytes(iv);

			initVector = Base64.encodeToString(iv, Base64.DEFAULT);
			// commit puts the IV on disk before the ciphertext, which is written later with apply.
			preferences.edit().putString(PREF_KEY_KEYSTORE_FILE_IV, initVector).commit();

			return iv;
		}
	}
}
