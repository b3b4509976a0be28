package com.velbedex.jinri.module.pubarticle.videocompress;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.velbedex.jinri.module.pubarticle.videocompress.format.VideoFormat;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes a video to the bit rate of a VideoFormat (same size, H.264), copying the audio track.
 * A video already at or under that bit rate is copied as it is. The output is always a file of its
 * own in the cache, never the input. Callbacks run on the worker thread; onError gives the output
 * path that was attempted.
 */
public class VideoCompressor {
    public interface CompressCallback {
        void onStart();
        void onProgress(double progress);
        void onSuccess(String path);
        void onError(Exception e, String path);
    }

    private static final VideoCompressor instance = new VideoCompressor();

    public static VideoCompressor getInstance() {
        return instance;
    }

    public void compress(final String path, final VideoFormat format, final CompressCallback callback) {
        new Thread("VideoCompressor") {
            @Override
            public void run() {
                String out = new File(Application.getInstance().getCacheDir(), "compress_" + System.currentTimeMillis() + ".mp4").getPath();
                callback.onStart();
                try {
                    MediaMetadataRetriever r = new MediaMetadataRetriever();
                    String bitrate, rotation;
                    try {
                        r.setDataSource(path);
                        bitrate = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        rotation = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    } finally {
                        r.release();
                    }
                    if (!TextUtils.isEmpty(bitrate) && Long.parseLong(bitrate) <= format.bitrate) {
                        if (!FileUtils.copyFile(new File(path), new File(out))) {
                            throw new IOException("copy failed: " + path);
                        }
                    } else {
                        transcode(path, out, format, TextUtils.isEmpty(rotation) ? 0 : Integer.parseInt(rotation), callback);
                    }
                    callback.onSuccess(out);
                } catch (Exception e) {
                    new File(out).delete();
                    callback.onError(e, out);
                }
            }
        }.start();
    }

    private void transcode(String path, String out, VideoFormat format, int rotation, CompressCallback callback) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null, encoder = null;
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(path);
            int videoTrack = -1, audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/") && videoTrack < 0) videoTrack = i;
                else if (mime.startsWith("audio/") && audioTrack < 0) audioTrack = i;
            }
            if (videoTrack < 0) throw new IllegalArgumentException("no video track");
            MediaFormat in = extractor.getTrackFormat(videoTrack);
            long duration = in.containsKey(MediaFormat.KEY_DURATION) ? in.getLong(MediaFormat.KEY_DURATION) : 0;
            int width = in.getInteger(MediaFormat.KEY_WIDTH), height = in.getInteger(MediaFormat.KEY_HEIGHT);
            MediaFormat encFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            encFormat.setInteger(MediaFormat.KEY_BIT_RATE, format.bitrate);
            encFormat.setInteger(MediaFormat.KEY_FRAME_RATE, format.frameRate);
            encFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            in.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(in.getString(MediaFormat.KEY_MIME));
            encoder = MediaCodec.createEncoderByType("video/avc");
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            int muxAudio = audioTrack < 0 ? -1 : muxer.addTrack(extractor.getTrackFormat(audioTrack));
            int muxVideo = -1;
            decoder.configure(in, null, null, 0);
            encoder.configure(encFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            decoder.start();
            encoder.start();
            extractor.selectTrack(videoTrack);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false, decodeDone = false, encodeDone = false;
            int encoderInput = -1;
            while (!encodeDone) {
                if (!inputDone) {
                    int i = decoder.dequeueInputBuffer(10000);
                    if (i >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(i), 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(i, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone && encoderInput < 0) {
                    encoderInput = encoder.dequeueInputBuffer(10000);
                }
                if (!decodeDone && encoderInput >= 0) {
                    int o = decoder.dequeueOutputBuffer(info, 10000);
                    if (o >= 0) {
                        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        if (info.size > 0) {
                            copy(decoder.getOutputImage(o), encoder.getInputImage(encoderInput));
                            encoder.queueInputBuffer(encoderInput, 0, width * height * 3 / 2, info.presentationTimeUs, eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            encoderInput = -1;
                            if (duration > 0) callback.onProgress(Math.min(1.0, info.presentationTimeUs / (double) duration));
                        } else if (eos) {
                            encoder.queueInputBuffer(encoderInput, 0, 0, info.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            encoderInput = -1;
                        }
                        decoder.releaseOutputBuffer(o, false);
                        decodeDone = eos;
                    }
                }
                int o = encoder.dequeueOutputBuffer(info, 10000);
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxVideo = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                } else if (o >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        muxer.writeSampleData(muxVideo, encoder.getOutputBuffer(o), info);
                    }
                    encodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(o, false);
                }
            }
            if (muxAudio >= 0) {
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                ByteBuffer buffer = ByteBuffer.allocate(512 * 1024);
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    muxer.writeSampleData(muxAudio, buffer, info);
                    extractor.advance();
                }
            }
            muxer.stop();
        } finally {
            if (decoder != null) decoder.release();
            if (encoder != null) encoder.release();
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }

    /** Copies a YUV 4:2:0 frame plane by plane, honouring each side's row and pixel strides. */
    private static void copy(Image src, Image dst) {
        int w = src.getWidth(), h = src.getHeight();
        for (int p = 0; p < 3; p++) {
            Image.Plane s = src.getPlanes()[p], d = dst.getPlanes()[p];
            ByteBuffer sb = s.getBuffer(), db = d.getBuffer();
            int pw = p == 0 ? w : w / 2, ph = p == 0 ? h : h / 2;
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    db.put(y * d.getRowStride() + x * d.getPixelStride(), sb.get(y * s.getRowStride() + x * s.getPixelStride()));
                }
            }
        }
    }
}
