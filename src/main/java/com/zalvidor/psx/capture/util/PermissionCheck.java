/*
 * Checks runtime permissions against two fixed lists: critical ones the app needs and location
 * ones it can do without. The critical list's media-read entries depend on the Android version,
 * decided once when the class loads. hasCriticalPermissions looks only at the critical list, while
 * getMissingPermissions reports the ungranted entries of both lists, critical first.
 */
package com.zalvidor.psx.capture.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PermissionCheck
{
	// CRITICAL permissions are the permissions required by the application and its services.
	private static final List<String> CRITICAL_PERMISSIONS;

	static
	{
		List<String> temp = new ArrayList<>();
		temp.add(Manifest.permission.CAMERA);
		temp.add(Manifest.permission.RECORD_AUDIO);

		// Android 13 (TIRAMISU) and later use the separate image, audio and video read
		// permissions; earlier versions use the single external storage read permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			temp.add(Manifest.permission.READ_MEDIA_IMAGES);
			temp.add(Manifest.permission.READ_MEDIA_AUDIO);
			temp.add(Manifest.permission.READ_MEDIA_VIDEO);
		}
		else
		{
			temp.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		// The unmodifiable wrapper keeps the list fixed after the class has loaded.
		CRITICAL_PERMISSIONS = Collections.unmodifiableList(temp);
	}

	private static final List<String> NON_CRITICAL_PERMISSIONS;

	static
	{
		List<String> temp = new ArrayList<>();
		temp.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		temp.add(Manifest.permission.ACCESS_FINE_LOCATION);

		NON_CRITICAL_PERMISSIONS = Collections.unmodifiableList(temp);
	}

	private PermissionCheck()
	{
		// Prevent instantiation.
	}

	public static boolean hasCriticalPermissions(final Context context)
	{
		boolean granted = true;

		for (String permission : CRITICAL_PERMISSIONS)
		{
			// Using &= keeps checking every permission even after one fails; the result is true
			// only if all are granted.
			granted &= hasPermission(context, permission);
		}

		return granted;
	}

	public static boolean hasCameraPermission(final Context context)
	{
		return hasPermission(context, Manifest.permission.CAMERA);
	}

	/**
	 *
	 * @param context The context to check the permissions against.
	 * @return A list of permissions that have not been granted.
	 */
	public static String[] getMissingPermissions(final Context context)
	{
		List<String> denied = new ArrayList<>();

		for (String permission : CRITICAL_PERMISSIONS)
		{
			if (!hasPermission(context, permission))
			{
				denied.add(permission);
			}
		}

		for (String permission : NON_CRITICAL_PERMISSIONS)
		{
			if (!hasPermission(context, permission))
			{
				denied.add(permission);
			}
		}

		// Returns an empty array, not null, when everything is granted.
		return denied.toArray(new String[denied.size()]);
	}

	private static boolean hasPermission(final Context context, final String permission)
	{
		// Any result other than PERMISSION_GRANTED counts as not held.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
