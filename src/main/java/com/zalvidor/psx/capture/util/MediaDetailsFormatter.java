/*
 * Turns raw media numbers into display text: byte counts and bit rates with scaled units,
 * durations as minutes and seconds, and frame sizes as a resolution name, megapixels or a reduced
 * aspect ratio. The texts for frame sizes are built from string resources on the given Context.
 * Sizes and rates share formatValueWithUnits, which picks the largest unit not above the value and
 * truncates to two decimals.
 */
package com.zalvidor.psx.capture.util;

import android.content.Context;
import android.util.Size;

import com.zalvidor.psx.capture.R;

import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MediaDetailsFormatter
{
	/**
	 * Heights up to 49 pixels either side of a named height match it, because the test is strictly
	 * less than.
	 */
	private static final int DEF_TOLERANCE = 50;

	private static final int STANDARD_DEF_HEIGHT_INT = 480;
	private static final int HIGH_DEF_HEIGHT_INT = 720;
	private static final int FULL_HIGH_DEF_HEIGHT_INT = 1080;
	private static final int QUAD_FULL_HIGH_DEF_HEIGHT_INT = 1440;
	/**
	 * Compared against the height to tell ultra HD from quad full HD.
	 */
	private static final int ULTRA_HIGH_DEF_HEIGHT_INT = 2160;

	private static final String NA = "n/a";

	/**
	 * Byte units are binary, each 1024 times the one before.
	 */
	private static final long KILO_BYTE = (long) Math.pow(2, 10);
	private static final long MEGA_BYTE = (long) Math.pow(2, 20);
	private static final long GIGA_BYTE = (long) Math.pow(2, 30);
	private static final long TERA_BYTE = (long) Math.pow(2, 40);
	private static final long PETA_BYTE = (long) Math.pow(2, 50);
	private static final long EXA_BYTE = (long) Math.pow(2, 60);
	private static final long[] BYTE_BOUNDARIES = {
			KILO_BYTE, MEGA_BYTE, GIGA_BYTE, TERA_BYTE, PETA_BYTE, EXA_BYTE
	};
	/**
	 * BYTE_FORMATS has one more entry than BYTE_BOUNDARIES: index i is the format for values below
	 * boundary i, with plain bytes at 0, and the last entry is for values at or above the last
	 * boundary.
	 */
	private static final String[] BYTE_FORMATS = {
			"# 'B'", "#.## 'KB'", "#.## 'MB'", "#.## 'GB'", "#.## 'TB'", "#.## 'PB'", "#.## 'EB'"
	};

	/**
	 * Bit units are decimal, each 1000 times the one before.
	 */
	private static final long KILO_BITS = (long) Math.pow(10, 3);
	private static final long MEGA_BITS = (long) Math.pow(10, 6);
	private static final long GIGA_BITS = (long) Math.pow(10, 9);
	private static final long[] BIT_BOUNDARIES = {
			KILO_BITS, MEGA_BITS, GIGA_BITS
	};
	private static final String[] BIT_FORMATS = {
			"# 'bps'", "#.## 'Kbps'", "#.## 'Mbps'", "#.## 'Gbps'"
	};

	public static String toSizeInBytes(long bytes)
	{
		return formatValueWithUnits(bytes, BYTE_BOUNDARIES, BYTE_FORMATS, NA);
	}

	public static String toBitsPerSecond(long bps)
	{
		return formatValueWithUnits(bps, BIT_BOUNDARIES, BIT_FORMATS, NA);
	}

	/**
	 * A duration in whole minutes and seconds, e.g. 95000 ms gives "1:35" and 3660000 ms gives
	 * "61:00".
	 */
	public static String toMinutesAndSeconds(long millis)
	{
		final SimpleDateFormat seconds = new SimpleDateFormat("ss", Locale.getDefault());
		// The value is a duration, so no local time zone offset may be applied
		seconds.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Minutes come from integer division and are not capped at 59, while the ss pattern gives
		// only the seconds within the minute.
		return (millis / 60000) + ":" + seconds.format(millis);
	}

	public static String toResolutionName(final Context context, final Size size)
	{
		String resolution;

		// The three tolerance bands are tried in order and do not overlap; a height of 1000 is 80
		// from 1080 and below 1440, so it matches no band and falls back to standard definition.
		if (Math.abs(size.getHeight() - STANDARD_DEF_HEIGHT_INT) < DEF_TOLERANCE)
		{
			resolution = context.getString(R.string.size_standard_def);
		}
		else if (Math.abs(size.getHeight() - HIGH_DEF_HEIGHT_INT) < DEF_TOLERANCE)
		{
			resolution = context.getString(R.string.size_high_def);
		}
		else if (Math.abs(size.getHeight() - FULL_HIGH_DEF_HEIGHT_INT) < DEF_TOLERANCE)
		{
			resolution = context.getString(R.string.size_full_high_def);
		}
		else if (size.getHeight() >= QUAD_FULL_HIGH_DEF_HEIGHT_INT)
		{
			if (size.getHeight() >= ULTRA_HIGH_DEF_HEIGHT_INT)
			{
				resolution = context.getString(R.string.size_ultra_high_def);
			}
			else
			{
				resolution = context.getString(R.string.size_quad_full_high_def);
			}
		}
		else
		{
			resolution = context.getString(R.string.size_standard_def);
		}

		return context.getString(R.string.pref_video_resolution_summary,
				resolution, size.getWidth(), size.getHeight());
	}

	public static String toMegaPixels(final Context context, final Size size)
	{
		double megaPixels = MediaSizeUtil.getMegapixels(size);

		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		// The '#.#' pattern keeps at most one decimal, using DecimalFormat's default half-even
		// rounding, e.g. 4032x3024 is 12.192768 and shows as 12.2.
		DecimalFormat format = new DecimalFormat("#.#", symbols);
		String megaPixelString = format.format(megaPixels);

		return context.getString(R.string.pref_megapixels_string, megaPixelString);
	}

	public static String toAspectRatio(final Context context, final Size size)
	{
		int width = size.getWidth();
		int height = size.getHeight();
		BigInteger bi1 = BigInteger.valueOf(width);
		BigInteger bi2 = BigInteger.valueOf(height);
		BigInteger gcd = bi1.gcd(bi2);
		// Dividing both sides by their greatest common divisor reduces the ratio, e.g. 1920x1080
		// has gcd 120 and gives 16:9; a size of 0x0 has gcd 0 and the division throws
		// ArithmeticException.
		int ratioWidth = width / gcd.intValue();
		int ratioHeight = height / gcd.intValue();
		return context.getString(R.string.pref_ratio_string, ratioWidth, ratioHeight);
	}

	public static String toAspectRatioAndMegaPixels(final Context context, final Size size)
	{
		return toAspectRatio(context, size) + " " + toMegaPixels(context, size);
	}

	private static String formatValueWithUnits(long value, long[] units, String[] formats, String noVal)
	{
		// Negative values give the no-value text instead of a number.
		if (value < 0)
		{
			return noVal;
		}

		// These defaults apply to values at or above the largest boundary, where the loop finds no
		// match.
		NumberFormat format = new DecimalFormat(formats[formats.length - 1]);

		long denominator = units[units.length - 1];
		int fractionDigits = 2;

		for (int i = 0; i < units.length; i++)
		{
			// The first boundary above the value picks the unit below it, e.g. 1536 bytes is under
			// MEGA_BYTE at i = 1, so it is divided by KILO_BYTE and shown as 1.50 KB.
			if (value < units[i])
			{
				if (i == 0)
				{
					// Values under the first boundary stay unscaled with no decimals, e.g. 999 bps
					// gives "999 bps".
					denominator = 1;
					fractionDigits = 0;
				}
				else
				{
					denominator = units[i - 1];
				}

				format = new DecimalFormat(formats[i]);
				break;
			}
		}

		// Scaled units always show two decimals, so 2 MB reads 2.00 MB, and RoundingMode.DOWN
		// truncates, so 1.999 MB reads 1.99 MB.
		format.setMinimumFractionDigits(fractionDigits);
		format.setRoundingMode(RoundingMode.DOWN);

		return format.format(divideLongs(value, denominator));
	}

	private static double divideLongs(long numerator, long denominator)
	{
		return numerator / (double) (denominator);
	}
}
