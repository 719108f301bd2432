/*
 * Owns one native sticker loader handle. load creates the handle lazily and stores the returned
 * sticker id, render draws into a framebuffer and returns the native result, and release frees the
 * handle and zeroes both fields. load and render run their native calls inside
 * KuruEngine.runWithSafeState.
 */
package com.linecorp.kuru;

public class KuruStickerLoaderWrapper {
    long handle = 0;
    public long stickerId = 0;

    protected static native long init();
    protected static native long load(long handle,  String resourcesPath);
    protected static native int render(long handle, int frameBufferId,
                                   int width, int height);
    protected static native void release(long handle);

    public boolean isValid() {
        return handle!=0;
    }

    private void initSafely() {
        if(isValid()) {
            return;
        }

        // init runs only while handle is 0, so repeated loads reuse one native loader.
        handle = init();
    }

    private void loadSafely(final String resourcesPath) {
        initSafely();
        stickerId = load(handle, resourcesPath);
    }

    public void release() {
        if(!isValid()) {
             return;
        }

        release(handle);
        handle = 0;
        stickerId = 0;
    }

    public void load(final String resourcesPath) {
        KuruEngine.runWithSafeState(() -> loadSafely(resourcesPath));
    }

    private void renderSafely(int[] result, int frameBufferId, int width, int height) {
        result[0] = render(handle, frameBufferId, width, height);
    }

    public int render(int frameBufferId, int width, int height) {
        if(!isValid()) {
            // With no handle the input framebuffer id is returned unchanged.
            return frameBufferId;
        }

        // A one-element array lets the lambda hand its result back, as captured locals must be
        // effectively final.
        int[] result = new int[] {0};

        KuruEngine.runWithSafeState(() -> renderSafely(result, frameBufferId, width, height));

        return result[0];
    }

    /**
     * Shared sentinel with handle 0; calling load on it would give this one shared instance a live
     * handle.
     */
    public static final KuruStickerLoaderWrapper NULL = new KuruStickerLoaderWrapper();
}
