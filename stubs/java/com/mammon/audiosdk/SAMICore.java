package com.mammon.audiosdk;

import android.content.Context;

import com.mammon.audiosdk.enums.SAMICoreIdentify;
import com.mammon.audiosdk.enums.SAMICorePropertyId;
import com.mammon.audiosdk.structures.SAMICoreAudioBuffer;
import com.mammon.audiosdk.structures.SAMICoreBlock;
import com.mammon.audiosdk.structures.SAMICoreProperty;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves). The licence check stays in force and nothing passes it: InitContext fails, and so does
 * creating a processor, so no voice effect is applied. Process, if reached, passes the audio
 * through unchanged.
 */
public class SAMICore {
    /** The SDK's code for a licence that does not check out. */
    public static final int SAMI_LICENSE_INVALID = -1001;

    public static int InitContext(Context context, String appKey, String license) {
        return SAMI_LICENSE_INVALID;
    }

    public static void ReleaseContext(Context context) {
    }

    public int SAMICoreCreateHandleByIdentify(SAMICoreIdentify identify, Object parameter) {
        return SAMI_LICENSE_INVALID;
    }

    public int SAMICoreSetProperty(SAMICorePropertyId id, SAMICoreProperty property) {
        return SAMI_LICENSE_INVALID;
    }

    public int SAMICoreProcess(SAMICoreBlock input, SAMICoreBlock output) {
        SAMICoreAudioBuffer in = input.audioData[0];
        SAMICoreAudioBuffer out = output.audioData[0];
        for (int c = 0; c < in.numberChannels; c++) {
            System.arraycopy(in.data[c], 0, out.data[c], 0, in.numberSamples);
        }
        return 0;
    }

    public int SAMICoreDestroyHandle() {
        return 0;
    }
}
