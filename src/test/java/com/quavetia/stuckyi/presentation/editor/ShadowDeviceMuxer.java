package com.quavetia.stuckyi.presentation.editor;

import android.media.MediaMuxer;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

/**
 * Test stand-in: a device's muxer on a file descriptor keeps its own duplicate of it, so the caller
 * may close its descriptor once the muxer is made. Robolectric's muxer writes to the caller's own;
 * this one writes to its own copy of the same file (opened again through /proc/self/fd).
 */
@Implements(MediaMuxer.class)
public class ShadowDeviceMuxer extends ShadowMediaMuxer {
    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
        int number;
        try {
            java.lang.reflect.Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            number = field.getInt(fd);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        return ShadowMediaMuxer.nativeSetup(new FileOutputStream("/proc/self/fd/" + number).getFD(), format);
    }
}
