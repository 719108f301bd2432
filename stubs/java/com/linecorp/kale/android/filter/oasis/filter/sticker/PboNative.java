package com.linecorp.kale.android.filter.oasis.filter.sticker;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Kuru engine's native pixel-buffer allocator (the native engine is not
 * available): alloc hands out a handle to a direct buffer of the size asked, free drops it.
 */
public class PboNative {
    private static final Map<Long, ByteBuffer> buffers = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long alloc(int bytes) {
        long handle = nextHandle++;
        buffers.put(handle, ByteBuffer.allocateDirect(bytes));
        return handle;
    }

    public static synchronized void free(long handle) {
        buffers.remove(handle);
    }
}
