/*
 * Encodes bitmaps as H.264 into an MP4 file. Each encodeFrame converts the pixels to NV12 in
 * reused buffers, queues them with a timestamp from frameCount, and moves any ready output into
 * the muxer. The muxer gets its track and starts only when the codec reports its output format, so
 * no sample is written before that. finish sends end of stream, waits for the last buffer, then
 * releases codec and muxer.
 */
package net.selvarel;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes bitmaps as H.264 frames (MediaCodec) into an MP4 file (MediaMuxer): construct, call
 * encodeFrame per frame at the given frame rate, then finish. Odd sizes are cut to even ones.
 */
public class Mp4Encoder {
    private static final String MIME = "video/avc";
    private static final long TIMEOUT_US = 10000;
    /**
     * Caps the waiting loops; at up to 10 ms a wait, queue gives up after roughly 5 s or more
     * without a free input buffer.
     */
    private static final int MAX_TRIES = 500;

    private final int width;
    private final int height;
    private final int frameRate;
    private final MediaCodec codec;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final int[] argb;
    private final byte[] yuv;
    /**
     * -1 until the codec reports its output format, then the muxer's track index.
     */
    private int track = -1;
    /**
     * Counts every queued buffer, end of stream included, and sets each one's timestamp.
     */
    private long frameCount;

    public Mp4Encoder(File dest, int width, int height, int frameRate, int bitRate) throws IOException {
        // & ~1 clears the low bit, so 1081 becomes 1080, since 4:2:0 chroma needs even sizes. Each
        // bitmap must be at least this large or getPixels throws.
        this.width = width & ~1;
        this.height = height & ~1;
        this.frameRate = frameRate;
        argb = new int[this.width * this.height];
        // Full-size luma plus quarter-size U and V: 640x480 needs 307200 + 153600 = 460800 bytes.
        yuv = new byte[this.width * this.height * 3 / 2];
        MediaFormat format = MediaFormat.createVideoFormat(MIME, this.width, this.height);
        // Semi-planar 4:2:0 is the NV12 layout that toNv12 writes.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(dest.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void encodeFrame(Bitmap frame) throws IOException {
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        toNv12();
        queue(yuv, 0);
        drain(false);
    }

    public void finish() throws IOException {
        try {
            // End of stream goes as an empty input buffer that carries only the flag.
            queue(null, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        } finally {
            // Runs in finally, so codec and muxer are released even when draining throws.
            codec.stop();
            codec.release();
            // Stopping a muxer that never started throws, so stop runs only once drain has started
            // it.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    private void queue(byte[] data, int flags) throws IOException {
        for (int i = 0; i < MAX_TRIES; i++) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(index);
                // clear resets position and limit before the copy; a frame larger than the
                // buffer's capacity throws here.
                buffer.clear();
                int size = 0;
                if (data != null) {
                    buffer.put(data);
                    size = data.length;
                }
                // Time in microseconds: at 30 fps, count 3 gives 3 * 1000000 / 30 = 100000. A
                // frame rate of 0 throws ArithmeticException.
                codec.queueInputBuffer(index, 0, size, frameCount++ * 1000000L / frameRate, flags);
                return;
            }
            // No input buffer is free, so draining output lets the codec hand one back.
            drain(false);
        }
        throw new IOException("encoder takes no input");
    }

    /** Moves encoded output to the muxer; with endOfStream it waits for the last buffer. */
    private void drain(boolean endOfStream) throws IOException {
        for (int i = 0; i < MAX_TRIES; i++) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // Nothing is ready: while frames still come this returns, but at end of stream it
            // keeps polling.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Arrives once, before the first encoded buffer; the muxer can start only after
                // its track is added.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                // Codec-config buffers are skipped because the muxer has that data from the output
                // format. Empty buffers, and any that come before the track exists, are dropped as
                // well.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    out.position(info.offset);
                    out.limit(info.offset + info.size);
                    muxer.writeSampleData(track, out, info);
                }
                // Released whether written or not, or the codec runs out of output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
        if (endOfStream) {
            // Only a final drain that never saw the end-of-stream flag counts as an error.
            throw new IOException("encoder did not finish");
        }
    }

    /** ARGB pixels to NV12: the Y plane, then interleaved U and V at half resolution. */
    private void toNv12() {
        // Chroma bytes start right after the width*height luma bytes.
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Integer BT.601 video range with alpha ignored: white gives (56100 + 128) >> 8 =
                // 219, plus 16 = 235, and black gives 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // One U,V pair per 2x2 block, taken from its top-left pixel without averaging.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // U then V, interleaved as NV12 wants; for white both come to 0 + 128 = 128.
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
