package com.mammon.audiosdk.enums;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves).
 */
public enum SAMICoreIdentify {
    SAMICoreIdentify_Processor_ContextWithBinaryRes
}
