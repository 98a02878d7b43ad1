/*
 * Holds an immutable width:height pair, with three preset ratios. equals and hashCode compare the
 * raw w and h rather than their quotient. So 16:9 and 32:18 are unequal even though ratio() gives
 * 1.77778 for both.
 */
package com.zalvidor.psx.capture.media;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;

/**
 * THis class helps with aspect ratio functions and predefined ratios.
 */
public class AspectRatio {
    public static final AspectRatio FULLSCREEN = new AspectRatio(4, 3);
    public static final AspectRatio WIDESCREEN = new AspectRatio(16, 9);
    public static final AspectRatio SQUARE = new AspectRatio(1, 1);

    public final int w;
    public final int h;

    public AspectRatio(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public AspectRatio(Size size) {
        this(size.getWidth(), size.getHeight());
    }

    /**
     * Float division, so 4:3 gives 1.3333334, and h == 0 yields Infinity or NaN instead of
     * throwing.
     */
    public float ratio() {
        return (float) w / (float) h;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        boolean equals = false;
        if ((obj != null) && (getClass() == obj.getClass())) {
            // Identity shortcut; otherwise both fields must match.
            if (super.equals(obj))
                equals = true;
            else {
                AspectRatio ratio = (AspectRatio) obj;
                equals = ((w == ratio.w) && (h == ratio.h));
            }
        }
        return equals;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, WIDESCREEN prints "16:9 (1.77778)". Locale.US keeps a dot as the decimal
        // separator.
        return String.format(Locale.US, "%1$d:%2$d (%3$.5f)", w, h, ratio());
    }

    @Override
    public int hashCode() {
        return Objects.hash(w, h);
    }
}
