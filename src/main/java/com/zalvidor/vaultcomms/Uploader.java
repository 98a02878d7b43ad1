/*
 * Declares the upload manager's contract: enqueue requests, cancel one by media id or all, pause
 * or resume, require an unmetered network or a connected charger, and read progress either
 * directly or as LiveData for one media id or all. The string constants name intent actions for an
 * upload starting, pausing, finishing and failing, plus extra keys for the media id, the Vault
 * item id and the error message and code.
 */
package com.zalvidor.vaultcomms;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Instance to manage upload requests to Vault.
 */
public interface Uploader {

	public static final String RESPONSE_STARTING_ACTION = "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_STARTING";
	public static final String RESPONSE_PAUSED_ACTION = "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_PAUSED";
	public static final String RESPONSE_DONE_ACTION = "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_DONE";
	public static final String RESPONSE_FAILURE_ACTION = "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_FAILED";
	public static final String RESPONSE_FAILURE_EXTRA_ERROR_MSG = "errorMessage";
	public static final String RESPONSE_FAILURE_EXTRA_ERROR_CODE = "errorCode";
	public static final String RESPONSE_EXTRA_ID = "mediaId";
	public static final String RESPONSE_EXTRA_VAULT_ITEM_ID = "vaultItemId";


	void enqueue(UploadRequest uploadData);

	void cancel(String mediaId);

	void cancelAll();

	/**
	 * Pauses uploads if {@code paused} is true, resumes them otherwise.
	 */
	default void setPausedState(boolean paused) {
		// Implementations only need pause and resume; this routes one boolean to them.
		if (paused) {
			pause();
		} else {
			resume();
		}
	}

	void pause();

	void resume();

	void setRequireUnmeteredNetwork(boolean requiresUnmeteredNetwork);

	void setRequireChargerConnected(boolean requiresChargerConnected);

	UploadProgress getUploadProgressForMediaId(String mediaId);

	LiveData<UploadProgress> getUploadProgressForMediaIdLiveData(String mediaId);

	List<UploadProgress> getUploadProgress();

	LiveData<List<UploadProgress>> getUploadProgressLiveData();
}
