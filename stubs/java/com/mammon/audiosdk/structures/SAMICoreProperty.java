package com.mammon.audiosdk.structures;

import com.mammon.audiosdk.enums.SAMICoreDataType;
import com.mammon.audiosdk.enums.SAMICorePropertyId;

/**
 * Stand-in for the SAMI voice SDK (a licensed native SDK that no registry serves).
 */
public class SAMICoreProperty {
    public SAMICorePropertyId id;
    public SAMICoreDataType type;
    public Object[] dataObjectArray;
    public int dataArrayLen;
}
