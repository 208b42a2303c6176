package com.lge.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.os.Parcel;

import java.util.Locale;

/**
 * Stand-in for LG's MediaPlayerEx (com.lge.media): the platform MediaPlayer, which also answers
 * parameters of the device's players in a Parcel. The one parameter it knows is the DivX profile
 * (9401): the highest DivX profile of the device's decoders (at least 1 when it has a DivX
 * decoder), or 0 when it has none.
 */
public class MediaPlayerEx extends MediaPlayer {
    private static final int KEY_DIVX_PROFILE = 9401;

    /**
     * The parameter as a Parcel positioned at its start; empty for a parameter not known here.
     */
    public Parcel getParcelParameter(int key) {
        Parcel parcel = Parcel.obtain();
        if (key == KEY_DIVX_PROFILE) {
            parcel.writeInt(getDivxProfile());
            parcel.setDataPosition(0);
        }
        return parcel;
    }

    private static int getDivxProfile() {
        int profile = 0;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                String lower = type.toLowerCase(Locale.ROOT);
                if (lower.startsWith("video/divx") || lower.equals("video/x-divx")) {
                    profile = Math.max(profile, 1);
                    for (MediaCodecInfo.CodecProfileLevel level
                            : info.getCapabilitiesForType(type).profileLevels) {
                        profile = Math.max(profile, level.profile);
                    }
                }
            }
        }
        return profile;
    }
}
