package com.mammon.audiosdk.structures;

import com.mammon.audiosdk.enums.SAMICoreDataType;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves).
 */
public class SAMICoreBlock {
    public SAMICoreDataType dataType;
    public SAMICoreAudioBuffer[] audioData;
}
