package com.mammon.audiosdk.structures;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves): planar float audio, one array a channel.
 */
public class SAMICoreAudioBuffer {
    public int numberChannels;
    public int numberSamples;
    public float[][] data;
}
