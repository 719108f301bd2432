package com.mammon.audiosdk.structures;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves).
 */
public class SAMICoreBinaryContextCreateParameter {
    public byte[] resourceBuffer;
    public int resourceLen;
}
