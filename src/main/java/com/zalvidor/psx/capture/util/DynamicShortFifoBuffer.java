/*
 * Queues copied arrays of 16-bit samples and returns them first-in, first-out in blocks of an
 * exact size. Every method is synchronized on the instance, and totalValuesInBuffer tracks the
 * summed length of the queued chunks.
 */
package com.zalvidor.psx.capture.util;

import java.util.LinkedList;

public class DynamicShortFifoBuffer {

    int totalValuesInBuffer = 0;
    LinkedList<short[]> chunks;

    public DynamicShortFifoBuffer() {
        chunks = new LinkedList<>();
    }

    public synchronized void put(short[] entry) {
        // The entry is copied, so later changes by the caller do not alter queued data.
        short[] newArray = entry.clone();

        totalValuesInBuffer += newArray.length;

        chunks.addLast(newArray);
    }

    public synchronized short[] getExactly(int numVals) {
        // Returns null rather than partial data when fewer than numVals values are queued or
        // numVals is not positive.
        if (totalValuesInBuffer < numVals || numVals <= 0) return null;

        // Early bailout: If the first chunk exactly matches the requested size, return it as-is
        if (chunks.peekFirst().length == numVals) {
            totalValuesInBuffer -= numVals;
            return chunks.removeFirst();
        }
        // Otherwise, build a new chunk with the requested size
        short[] returnArray = new short[numVals];
        int valuesRead = 0;
        // Example: with chunks of 4 and 6 values and a request for 7, all 4 are copied, then 3 of
        // the 6, and the leftover 3 go back to the front, leaving a count of 3.
        while (valuesRead < numVals) {
            short[] currentChunk = chunks.removeFirst();
            int valuesCopied = Math.min(currentChunk.length, numVals - valuesRead);
            System.arraycopy(currentChunk, 0, returnArray, valuesRead, valuesCopied);
            valuesRead += valuesCopied;
            if (currentChunk.length > valuesCopied) {
                short[] remainderChunk = new short[currentChunk.length-valuesCopied];
                System.arraycopy(currentChunk, valuesCopied, remainderChunk, 0, remainderChunk.length);
                chunks.addFirst(remainderChunk);
            }
        }
        totalValuesInBuffer -= numVals;

        return returnArray;
    }

    public synchronized int count() {
        return totalValuesInBuffer;
    }

    public synchronized void clear() {
        chunks.clear();
        totalValuesInBuffer = 0;
    }
}
