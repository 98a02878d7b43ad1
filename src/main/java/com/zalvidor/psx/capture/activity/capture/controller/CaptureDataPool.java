package com.zalvidor.psx.capture.activity.capture.controller;

import com.zalvidor.psx.capture.core.CaptureDataCollector;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the pool class responsible for storing CaptureData objects (CaptureDataCollector).
 * The object needs to be stored and inspected by other threads while executing the CaptureData objects
 */
final class CaptureDataPool
{
    /**
     * Ids are static and shared by every pool in the process, starting at 1. After
     * Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
     */
    private static final Object LOCK = new Object();
    private static volatile int dataId = 1;
    private ConcurrentHashMap<Integer, CaptureDataCollector> records;

    CaptureDataPool()
    {
         records = new ConcurrentHashMap<>();
    }

    int storeDataCollector(CaptureDataCollector dataCollector)
    {
        int lDataId = getNewDataId();
        records.put(lDataId, dataCollector);
        return lDataId;
    }

    /**
     * Returns null for an id that was never stored or has already been removed.
     */
    CaptureDataCollector getDataCollector(int dataId)
    {
        return records.get(dataId);
    }

    CaptureDataCollector removeDataCollector(int dataId)
    {
        return records.remove(dataId);
    }

    private static int getNewDataId()
    {
        // volatile alone would not make the read-and-increment atomic, so the lock is needed.
        synchronized (LOCK)
        {
            return dataId++;
        }
    }
}
