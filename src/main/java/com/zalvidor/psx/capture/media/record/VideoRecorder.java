/*
 * Wires one camcorder-profile recording into a video encode cache writer fed from a Surface and an
 * audio writer fed from an AudioRecord, both sharing a RealtimeMuxer that expects two tracks.
 * start and stop are guarded by mRunning, so repeated calls do nothing. stop tears down video,
 * audio and muxer in that order before finalising the mux through the file paths object.
 */
package com.zalvidor.psx.capture.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.IOException;

public final class VideoRecorder implements MediaRecorderWrapper {
    private final VideoEncodeCacheWriter mVideoEncodeCache;
    private final AudioEncodeCacheWriter mAudioEncodeCache;
    private final EncodeCacheFilePaths mPaths;
    private final RealtimeMuxer mRealtimeMuxer;
    private boolean mRunning = false;

    public VideoRecorder(
            CamcorderProfile camcorderProfile,
            String filePath,
            long timestamp,
            int orientation) throws IOException
    {
        mPaths = new EncodeCacheFilePaths(filePath);

        // Channel counts other than 1 or 2 map to CHANNEL_INVALID, which then reaches both
        // getMinBufferSize and the AudioRecord constructor.
        int channelConfig = channelCountToAudioFormat(camcorderProfile.audioChannels);
        int minimumBufferSize = AudioRecord.getMinBufferSize(
                camcorderProfile.audioSampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT
        );

        // Build Realtime muxer, then an encode cache writer for each track to muxer.
        AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.CAMCORDER,
                camcorderProfile.audioSampleRate,
                channelCountToAudioFormat(camcorderProfile.audioChannels),
                AudioFormat.ENCODING_PCM_16BIT,
                minimumBufferSize
        );

        try {
            // The count 2 makes the muxer cache output until both the video and audio codecs have
            // delivered a buffer, and only then start muxing.
            mRealtimeMuxer = new RealtimeMuxer(mPaths.mMuxFilePath, orientation, 2);
            mVideoEncodeCache = new VideoEncodeCacheWriter(
                    camcorderProfile,
                    mPaths.mVideoCacheFilePath,
                    timestamp,
                    orientation,
                    mRealtimeMuxer
            );

            mAudioEncodeCache = new AudioEncodeCacheWriter(
                    audioRecord,
                    createMediaFormatAudio(
                            camcorderProfile.audioSampleRate,
                            camcorderProfile.audioChannels,
                            camcorderProfile.audioBitRate
                    ),
                    mPaths.mAudioCacheFilePath,
                    timestamp,
                    mRealtimeMuxer
            );
        } catch (IOException e) {
            // The AudioRecord is created before the try block, so it is released here if any later
            // setup step throws IOException, and the error is then rethrown.
            audioRecord.release();
            throw e;
        }
    }

    private static MediaFormat createMediaFormatAudio(int sampleRate, int channels, int bitrate) {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate,
                channels
        );

        // LC AAC profile is set under both the generic and the AAC-specific key.
        mediaFormat.setInteger(
                MediaFormat.KEY_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC
        );

        mediaFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC
        );

        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        return mediaFormat;
    }

    public Surface getSurface() {
        return mVideoEncodeCache.getSurface();
    }

    @Override
    public void start() {
        // Video is started before audio, and a second call while running is ignored.
        if(!mRunning) {
            mVideoEncodeCache.start();
            mAudioEncodeCache.start();
            mRunning = true;
        }
    }

    @Override
    public void stop() throws InterruptedException, IOException {
        if(mRunning) {
            // Cleared first, so a stop that fails part way is not retried by a later call.
            mRunning = false;
            try {
                mVideoEncodeCache.stop();
            } finally {
                // Nested finally blocks ensure the audio writer and the muxer are still stopped
                // even when an earlier stop throws.
                try {
                    mAudioEncodeCache.stop();
                } finally {
                    mRealtimeMuxer.stop();
                }
            }
            // Reached only when all three stops completed without throwing.
            mPaths.finaliseMux();
        }
    }

    private static int channelCountToAudioFormat(int channelCount) {
        switch(channelCount) {
            case 1:
                return AudioFormat.CHANNEL_IN_MONO;
            case 2:
                return AudioFormat.CHANNEL_IN_STEREO;
            default:
                return AudioFormat.CHANNEL_INVALID;
        }
    }
}
