/*
 * Holds the event names EventFactory logs and the user data keys InstrumentationDecorator sets, as
 * the exact strings that collectors receive, plus fixed flags. Changing a string value changes
 * what the analytics backends record, so reports that rely on the old name stop matching.
 */
package com.zalvidor.psx.capture.reporting;

public final class Keys {
	public static final boolean APPLY_SERVER_CONFIG = true;

	public static final String EVENT_CAPTURE_AUDIO = "captureAudio";

	public static final String EVENT_CAPTURE_PHOTO = "capturePhoto";

	public static final String EVENT_CAPTURE_VIDEO = "captureVideo";

	public static final String EVENT_CAPTURE_MEDIA_MARK = "captureMediaMark";

	public static final String EVENT_TAGS_APPLIED = "tagsApplied";

	public static final String EVENT_UPLOAD_QUEUED = "uploadQueued";

	public static final String EVENT_UPLOAD_FAILED = "uploadFailed";

	public static final String EVENT_MEDIA_RECOVERED = "mediaRecovered";

	public static final String EVENT_MEDIA_IMPORTED = "importMedia";

	public static final String EVENT_MEDIA_IMPORT_EVENT = "importEvent";

	public static final String EVENT_MEDIA_IMPORT_DISCARD = "importDiscard";

	public static final String IS_REGISTERED = "isRegistered";

	public static final String IS_INCIDENT_SET = "defaultIncidentSet";

	public static final String VAULT_URL = "vaultUrl";

	public static final String IDM_URL = "idmUrl";

	public static final String REQUIRE_POWER = "requirePowerToUpload";

	public static final String REQUIRE_WIFI = "requireWiFiToUpload";

	public static final String ALLOW_IMPORT = "allowImport";

	public static final String UPLOADS_PAUSED = "uploadsPausedByUser";

	private Keys() {
	}


	/**
	 * Both methods return constants, so callers that branch on them always take the same path.
	 */
	public static boolean isReportingEnabled() {
		return true;
	}

	public static boolean isDebuggable() {
		return false;
	}

}
