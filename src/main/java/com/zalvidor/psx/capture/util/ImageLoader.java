/*
 * Wraps Picasso so callers can load an image from a file, URI or drawable resource straight into
 * an ImageView, or, for a URI, get the decoded image through a listener instead. The listener path
 * wraps the listener in a Picasso Target and keeps it as the view's tag. It hands the bitmap on as
 * a BitmapDrawable, or null if the load fails.
 */
package com.zalvidor.psx.capture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageLoader
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ImageLoader.class);

	public static void load(Context context, File file, ImageView view)
	{
		Picasso.with(context)
				.load(file).into(view);
	}

	public static void load(Context context, Uri file, ImageView view)
	{
		Picasso.with(context)
				.load(file).into(view);
	}

	public static void load(Context context, @DrawableRes int resource, ImageView view)
	{
		Picasso.with(context)
				.load(resource).into(view);
	}

	public static void load(Context context, Uri file, ImageView view, ImageLoadListener listener)
	{
		BitmapLoader loader = new BitmapLoader(context, listener);
		// Picasso holds targets only weakly, so storing the loader as the view's tag keeps it
		// reachable while the load runs; without it the target could be collected and no callback
		// would fire.
		view.setTag(loader);
		// The image is not put into the view here; the listener decides what to do with the
		// result.
		Picasso.with(context).load(file).into(loader);
	}

	/**
	 * Receives the loaded image; a null result means the load failed.
	 */
	public interface ImageLoadListener
	{
		void onImageLoaded(Drawable result);
	}

	private static class BitmapLoader implements Target
	{
		private final Context context;
		private final ImageLoadListener listener;

		BitmapLoader(final Context context, final ImageLoadListener listener)
		{
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
		{
			@SuppressWarnings("ConstantConditions") BitmapDrawable result = new BitmapDrawable(context.getResources(), bitmap);
			listener.onImageLoaded(result);
		}

		@Override
		public void onBitmapFailed(final Drawable errorDrawable)
		{
			LOGGER.error("Failed to load image");
			// A failure still calls the listener, with null, so callers hear back on failure too.
			listener.onImageLoaded(null);
		}

		/**
		 * No placeholder is used, so nothing happens before the load starts.
		 */
		@Override
		public void onPrepareLoad(final Drawable placeHolderDrawable) {}
	}
}
