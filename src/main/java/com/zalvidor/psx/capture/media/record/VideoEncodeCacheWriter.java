/*
 * Configures an AVC encoder whose input is a Surface, with size, frame rate and bitrate taken from
 * a CamcorderProfile, so frames drawn to getSurface() are encoded and passed to the base writer's
 * output path. The surface is created after the base constructor has configured the codec, and it
 * is released only after the codec is stopped.
 */
package com.zalvidor.psx.capture.media.record;

import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Size;
import android.view.Surface;

import java.io.IOException;

public class VideoEncodeCacheWriter extends EncodeCacheWriter {
    private final Surface mSurface;

    VideoEncodeCacheWriter(
        CamcorderProfile profile,
        String absolutePath,
        long captureTime,
        int orientation,
        RealtimeMuxer muxer) throws IOException
    {
        super(createMediaFormat(
            new Size(profile.videoFrameWidth, profile.videoFrameHeight),
            profile.videoBitRate,
            profile.videoFrameRate,
            1
        ), absolutePath, captureTime, orientation, muxer);

        // createInputSurface is valid only between configure, done in the super constructor, and
        // start, which callers trigger later.
        mSurface = getCodec().createInputSurface();

        Bundle encoderParams = new Bundle();
        // Requests that the encoder produce a sync frame soon.
        encoderParams.putBoolean(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, true);
        getCodec().setParameters(encoderParams);
    }

    private static MediaFormat createMediaFormat(
        Size size,
        int bitrate,
        int frameRate,
        int keyFrameIntervalSec)
    {
        MediaFormat format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                size.getWidth(), size.getHeight()
        );

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        );
        // With the value 1 passed in, a 30 fps profile gets about one key frame every 30 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameIntervalSec);

        return format;
    }

    @Override
    public void stop() throws InterruptedException, IOException {
        super.stop();

        mSurface.release();
    }

    Surface getSurface() {
        return mSurface;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
        // Intentionally empty; input arrives through the input surface.
    }
}
