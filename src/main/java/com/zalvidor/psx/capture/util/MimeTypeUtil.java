/*
 * Identifies a file's MIME type, first from its content with SimpleMagic's ContentInfoUtil and,
 * when that gives no type, from its extension through Android's MimeTypeMap. Results come back as
 * a MimeTypeData, or as null when neither route yields a type.
 */
package com.zalvidor.psx.capture.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.j256.simplemagic.ContentInfo;
import com.j256.simplemagic.ContentInfoUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public class MimeTypeUtil
{
	public static class MimeTypeData
	{
		/**
		 * name and description stay null for a type found from the extension alone, unless a
		 * content match without a type supplies them afterwards.
		 */
		private String name = null;
		private String description = null;
		private final String mimeType;
		private final String[] extensions;

		private MimeTypeData(ContentInfo info)
		{
			name = info.getName();
			description = info.getMessage();
			mimeType = info.getMimeType();
			extensions = info.getFileExtensions();
		}

		private MimeTypeData(String mimeType, String extension)
		{
			this.mimeType = mimeType;
			this.extensions = new String[]{ extension };
		}

		public void setName(final String name)
		{
			this.name = name;
		}

		public void setDescription(final String description)
		{
			this.description = description;
		}

		public String getName()
		{
			return name;
		}

		public String getDescription()
		{
			return description;
		}

		public String getMimeType()
		{
			return mimeType;
		}

		public String[] getExtensions()
		{
			return extensions;
		}
	}

	public static MimeTypeData getMimeTypeFromFile(String path) throws IOException
	{
		return MimeTypeUtil.getMimeTypeFromFile(new File(path));
	}

	public static MimeTypeData getMimeTypeFromFile(File file) throws IOException
	{
		MimeTypeData mimeType = null;
		ContentInfoUtil util = new ContentInfoUtil();
		// findMatch reads the file itself, which is where the IOException comes from; a new
		// ContentInfoUtil is built on every call.
		ContentInfo info = util.findMatch(file);
		if (info != null && !TextUtils.isEmpty(info.getMimeType()))
		{
			mimeType = new MimeTypeData(info);
		}
		else
		{
			String fileExtension = FilenameUtils.getExtension(file.getName());
			String extensionType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
			// The extension route needs both a known type and a non-empty extension, e.g. a file
			// ending in .jpg with no content match maps to image/jpeg.
			if (!TextUtils.isEmpty(extensionType) && !TextUtils.isEmpty(fileExtension))
			{
				mimeType = new MimeTypeData(extensionType, fileExtension);
				// A content match that has no MIME type can still supply the name and description.
				if (info != null)
				{
					mimeType.setName(info.getName());
					mimeType.setDescription(info.getMessage());
				}
			}
		}
		return mimeType;
	}
}
