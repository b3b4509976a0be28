package com.velbedex.jinri.module.pubarticle.videocompress.format;

import com.velbedex.jinri.module.pubarticle.videocompress.VideoCompressConfig;

/** Target of a compression: video bit rate (bit/s) and frame rate, from VideoCompressConfig. */
public class VideoFormat {
    public final int bitrate;
    public final int frameRate;

    public VideoFormat(int bitrate, int frameRate) {
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }

    public static VideoFormat defaultFormat() {
        return new VideoFormat(VideoCompressConfig.getBitrate(), VideoCompressConfig.getFrameRate());
    }
}
