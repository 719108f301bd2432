package com.mammon.audiosdk.structures;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves).
 */
public class SAMICoreProcessorPrepareParameter {
    public int blockSize;
    public int sampleRate;
    public int numChannel;
}
