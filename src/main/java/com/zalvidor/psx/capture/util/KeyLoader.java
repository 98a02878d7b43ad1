package com.zalvidor.psx.capture.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.StringRes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for loading string resources that have been encoded as base64
 * with their bytes in reverse order.
 */
public final class KeyLoader
{
	private static final Logger LOGGER = LoggerFactory.getLogger(KeyLoader.class);

	public static String loadKey(Context context, @StringRes int keyId)
	{
		try
		{
			String key = context.getString(keyId);
			if (!TextUtils.isEmpty(key))
			{
				return deobfuscate(key);
			}
		}
		catch (Resources.NotFoundException e)
		{
			LOGGER.error("Could not find resource.", e);
		}

		return null;
	}

	static String deobfuscate(String key)
	{
		try
		{
			byte[] bytes = Base64.decode(key, Base64.DEFAULT);
			ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
			// Copying from the last byte to the first reverses their order before they are read as
			// UTF-8.
			for (int i = bytes.length - 1; i >= 0; i--)
			{
				buffer.put(bytes[i]);
			}
			return new String(buffer.array(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			// Base64.decode throws IllegalArgumentException on bad input; catching it here means
			// the caller gets null.
			LOGGER.error("Failed to load key.", e);
		}

		return null;
	}
}
