/*
 * Stores waveform sample data per media id in the app cache directory, using Java serialization of
 * a CachedWaveform that holds the sample rate and samples. putInCache writes the file, overwriting
 * any earlier one, and getFromCache reads it back; both go through getCacheFile so the same id
 * maps to the same file. Read and write errors are only logged.
 */
package com.zalvidor.psx.capture.ui.view.waveform;

import android.content.Context;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disk cache for waveform sample data.
 */
public class WaveformCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(WaveformCache.class);

    /**
     * Single shared instance; the private constructor keeps others from being made.
     */
    public static final WaveformCache INSTANCE = new WaveformCache();

    private WaveformCache() {
    }

    public static class CachedWaveform implements Serializable {
        private final int sampleRate;
        private final short[] samples;

        CachedWaveform(final int sampleRate, final short[] samples) {
            this.sampleRate = sampleRate;
            this.samples = samples;
        }

        int getSampleRate() {
            return sampleRate;
        }

        short[] getSamples() {
            return samples;
        }
    }

    /**
     * Loads pre-generated waveform data from the cache if it is available.
     *
     * @return the cached waveform if it is available or null.
     */
    public CachedWaveform getFromCache(Context context, String psxId) {
        File cacheFile = getCacheFile(context, psxId);
        // A missing file means nothing is cached yet and returns null without logging; a corrupt
        // or incompatible file is logged and also returns null.
        if (!cacheFile.exists()) {
            return null;
        }

        try (
            FileInputStream fileIn = new FileInputStream(cacheFile);
            ObjectInputStream in = new ObjectInputStream(fileIn)
        ) {
            return (CachedWaveform)in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            LOGGER.warn("Failed to read waveform cache file", ex);
        }

        return null;
    }

    /**
     * Creates a CachedWaveform object from the provided inputs and also saves it in the cache.
     *
     * @return the created CachedWaveform object
     */
    public CachedWaveform putInCache(Context context, String psxId, MediaFormat mediaFormat, short[] samples) {
        // The rate is read from the given MediaFormat and stored with the samples; the built
        // object is returned even if the write fails.
        final int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        final CachedWaveform waveform = new CachedWaveform(sampleRate, samples);
        putInCache(context, psxId, waveform);
        return waveform;
    }

    /**
     * Saves the provided CachedWaveform to the cache.
     */
    public void putInCache(Context context, String psxId, final CachedWaveform waveform) {
        File cacheFile = getCacheFile(context, psxId);
        try (
            FileOutputStream fileOut = new FileOutputStream(cacheFile);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
        ) {
            out.writeObject(waveform);
        } catch (IOException e) {
            LOGGER.warn("Failed to write waveform cache file", e);
        }
    }

    public File getCacheFile(Context context, String psxId) {
        // The name is the id plus ".waveform-cache" in Context.getCacheDir(), which the system may
        // clear, so callers must handle a later null from getFromCache.
        return new File(context.getCacheDir(), psxId + ".waveform-cache");
    }
}
