package com.zalvidor.psx.capture.util;

/**
 * Comparison helpers that accept null.
 */
public final class CompareUtil {

    private CompareUtil() {
    }

    /**
     * @return true if both are null, or a is equal to b.
     */
    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
