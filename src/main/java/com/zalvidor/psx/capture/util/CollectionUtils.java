package com.zalvidor.psx.capture.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Set helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * @return A new set of the elements that are in exactly one of the two sets. For example,
     * {a, b} and {b, c} give {a, c}.
     */
    public static <T> Set<T> symmetricDifference(Set<T> first, Set<T> second) {
        Set<T> result = new HashSet<>(first);
        for (T item : second) {
            if (!result.remove(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
