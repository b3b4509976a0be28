/*
 * Picks the encoding bitrate, the frame rate and the camcorder profile for recording. When
 * DisplayUtils.isEnabled() is true, override values stored in the "sp_v_r_d" preferences are used
 * if they are positive or recognized. Otherwise, and whenever an override is absent or unusable,
 * fixed defaults apply.
 */
package com.velbedex.jinri.module.pubarticle.videocompress;

import android.content.Context;
import android.media.CamcorderProfile;

import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

public class VideoCompressConfig {

    /**
     * Each call reads SharedPreferences again, and a missing key yields 0, which every caller
     * treats as no override.
     */
    public static class StoredVideoParams {
        public static int loadBitrate() {
            return Application.getInstance().getSharedPreferences("sp_v_r_d", Context.MODE_PRIVATE).getInt("v_bitrate", 0);
        }

        public static int loadFrameRate() {
            return Application.getInstance().getSharedPreferences("sp_v_r_d", Context.MODE_PRIVATE).getInt("v_framerate", 0);
        }

        public static int loadResolution() {
            return Application.getInstance().getSharedPreferences("sp_v_r_d", Context.MODE_PRIVATE).getInt("v_resolution", 0);
        }
    }

    public static int getDefaultFrameRate() {
        return 30;
    }

    public static int getBitrate() {
        if (DisplayUtils.isEnabled()) {
            int bitrate = StoredVideoParams.loadBitrate();

            // stored value is in kbit/s
            if (bitrate > 0) {
                // The value is multiplied by 1024, so a stored 800 becomes 819200 bit/s. The
                // default below works out to 1228800 bit/s.
                return bitrate * 1024;
            }
        }

        return 1200 * 1024;
    }

    public static int getFrameRate() {
        if (DisplayUtils.isEnabled()) {
            int frameRate = StoredVideoParams.loadFrameRate();
            if (frameRate > 0) {
                return frameRate;
            }
        }

        return getDefaultFrameRate();
    }

    public static CamcorderProfile getCamcorderProfile() {
        if (DisplayUtils.isEnabled()) {
            // A value of 1 asks for 720p and 2 for 1080p. Each is taken only if the device
            // supports that profile; any other value, or an unsupported one, falls through to the
            // default below.
            switch (StoredVideoParams.loadResolution()) {
                case 1:
                    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                        return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    }
                    break;
                case 2:
                    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                        return CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                    }
                    break;
                default:
                    break;
            }
        }

        // The default is 720p when the device supports it, and QUALITY_HIGH otherwise.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
    }
}
