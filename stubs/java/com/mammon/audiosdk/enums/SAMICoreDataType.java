package com.mammon.audiosdk.enums;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves).
 */
public enum SAMICoreDataType {
    SAMICoreDataType_AudioBuffer,
    SAMICoreDataType_ContextPrepareParameter
}
