package com.zalvidor.psx.capture.data.summary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCount {

    public final String id;
    public final int count;

    SimpleCount(String id, int count) {
        this.id = id;
        this.count = count;
    }

    /**
     * Map the list of SimpleCount entries to a map
     *
     * @param simpleCountList The list of SimpleCount entries
     *
     * @return The resulting map
     */
    public static Map<String, Integer> toMap(List<SimpleCount> simpleCountList) {
        // An empty list gives an empty map. If an id appears twice, the later entry's count
        // replaces the earlier one.
        Map<String, Integer> mediaTagCounts = new HashMap<>();
        for (SimpleCount simpleCount : simpleCountList) {
            mediaTagCounts.put(simpleCount.id, simpleCount.count);
        }
        return mediaTagCounts;
    }
}
