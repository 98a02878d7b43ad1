/*
 * Size helpers for picking camera or video sizes: validity, aspect ratio, pixel area and
 * megapixels. Its comparators sort sizes by largest area, by widest ratio then area, or by
 * closeness to a target height, megapixel count or area. Null sizes count as zero ratio, area and
 * megapixels, and aspect ratios within 0.05 of each other count as the same.
 */
package com.zalvidor.psx.capture.util;

import android.util.Size;

import com.zalvidor.psx.capture.media.AspectRatio;

import java.io.Serializable;
import java.util.Comparator;

public final class MediaSizeUtil
{
	private static final Double ASPECT_TOLERANCE = 0.05;

	private static final Double PIXEL_SCALE = 1e6;

	public static boolean isValid(Size size)
	{
		return size != null && size.getHeight() != 0 && size.getWidth() != 0;
	}

	public static float aspectRatio(Size size)
	{
		// A zero height gives Infinity or NaN here, which is why sameAspectRatio checks isValid
		// first.
		return size != null ? (float) size.getWidth() / size.getHeight() : 0;
	}

	public static long area(Size size)
	{
		return size != null ? size.getWidth() * size.getHeight() : 0;
	}

	public static boolean sameAspectRatio(Size one, Size two)
	{
		// e.g. 1920x1080 and 1280x720 both give about 1.778 and match, while 640x480 gives about
		// 1.333 and does not.
		return isValid(one) && isValid(two) && Math.abs(aspectRatio(one) - aspectRatio(two)) <= ASPECT_TOLERANCE;
	}

	public static boolean sameAspectRatio(Size one, float ratio)
	{
		return isValid(one) && Math.abs(aspectRatio(one) - ratio) <= ASPECT_TOLERANCE;
	}

	public static boolean sameAspectRatio(Size one, AspectRatio ratio)
	{
		return sameAspectRatio(one, ratio.ratio());
	}

	public static double getMegapixels(Size size)
	{
		return size != null ? (double) size.getWidth() * size.getHeight() / PIXEL_SCALE : 0;
	}

	public static final Comparator<Size> COMPARATOR_MAX_AREA = (o1, o2) -> {
		long area1 = area(o1);
		long area2 = area(o2);
		return Long.compare(area2, area1); // Max area first
	};

	public static final Comparator<Size> COMPARATOR_MAX_RESOLUTION = (o1, o2) -> {
		// The arguments are swapped so the widest ratio comes first and, within one ratio, the
		// largest area.
		final int ratioA = Float.compare(aspectRatio(o2), aspectRatio(o1));
		if (ratioA != 0)
		{
			return ratioA;
		}

		return Long.compare(area(o2), area(o1));
	};

	/**
	 * Sort by the difference from a target video height
	 */
	public static class ClosestVideoHeightComparator implements Comparator<Size>, Serializable
	{
		private final int mTarget;

		public ClosestVideoHeightComparator(int target)
		{
			mTarget = target;
		}

		@Override
		public int compare(final Size lhs, final Size rhs)
		{
			// Distances are absolute, so against a target of 900 both 720 and 1080 are 180 away
			// and compare equal, keeping their existing order in a stable sort.
			return Double.compare(Math.abs(mTarget - lhs.getHeight()), Math.abs(mTarget - rhs.getHeight()));
		}
	}

	/**
	 * Sort by the difference from a target megapixel value
	 */
	public static class ClosestMegaPixelComparator implements Comparator<Size>, Serializable
	{
		private final int mTarget;

		public ClosestMegaPixelComparator(int target)
		{
			mTarget = target;
		}

		@Override
		public int compare(final Size lhs, final Size rhs)
		{
			// The whole-number target is compared with fractional megapixels, e.g. 12.19 MP is
			// 0.19 from a target of 12.
			return Double.compare(Math.abs(mTarget - getMegapixels(lhs)), Math.abs(mTarget - getMegapixels(rhs)));
		}
	}

	/**
	 * Sort by the difference from a target area
	 */
	public static class AreaDifferenceComparator implements Comparator<Size>, Serializable
	{
		private final long mTargetArea;

		public AreaDifferenceComparator(long area)
		{
			mTargetArea = area;
		}

		@Override
		public int compare(final Size lhs, final Size rhs)
		{
			// Sizes above and below the target rank only by their distance from it.
			return Float.compare(Math.abs(mTargetArea - area(lhs)), Math.abs(mTargetArea - area(rhs)));
		}
	}
}
