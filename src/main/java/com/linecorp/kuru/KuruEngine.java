/*
 * Java facade over a native engine. Static initialize must run before the no-argument constructor,
 * which throws otherwise; it hands the app context, assets and paths to native code and sets the
 * native locale. Each instance wraps a native handle, and frame and runWithSafeState save and
 * restore native render state around native work. Nested classes group native calls by area, some
 * with Ex setters that also keep a Java copy of the value. lockEx and unlockEx bracket a frame
 * under one static lock, notifying native code at its start and end.
 */
package com.linecorp.kuru;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KuruEngine {
    /**
     * Set only after initContext and setLocale return; later initialize calls then return at once.
     */
    private static boolean isInitialized = false;
    private native static void initContext(Context context, AssetManager assetManager,
                                           String resourcePath, String configPath);

    public static void initialize(final String resoucePath, final String configPath) {
        if(isInitialized) {
            return;
        }
        initContext(KuruContext.INSTANCE.context,
                KuruContext.INSTANCE.context.getAssets(),
                resoucePath,
                configPath);
        // Maps the current Locale to its numeric kuruValue; a locale with no match falls back to
        // EN_US, value 0.
        Resources.setLocale(Resources.KuruLocale.toKuruLocale(KuruContext.INSTANCE.getCurrentLocale()).kuruValue);
        isInitialized = true;
    }

    public static class Resources {
        public enum KuruLocale {
            EN_US(0, Locale.US),
            KO_KR(1, Locale.KOREA),
            ZH_CN(2, Locale.SIMPLIFIED_CHINESE),
            JA_JP(3, Locale.JAPAN);

            public final int kuruValue;
            public final Locale loc;

            KuruLocale(int kuruValue, Locale loc) {
                this.kuruValue = kuruValue;
                this.loc = loc;
            }

            /**
             * Uses Locale.equals, so language and country must both match; e.g. Locale.KOREAN has
             * no country, is not equal to Locale.KOREA, and maps to EN_US.
             */
            public static KuruLocale toKuruLocale(Locale locale) {
                for (KuruLocale kuruLocale : KuruLocale.values()) {
                    if (locale.equals(kuruLocale.loc)) {
                        return kuruLocale;
                    }
                }
                return EN_US;
            }
        }

        public native static void setLocale(int locale);
    }

    public static class StudioConfig {
        public enum SceneMode {
            SCENE_2D,
            SCENE_3D,
        }

    }

    /**
     * One lock shared by every instance; lockEx acquires it and unlockEx releases it.
     */
    public static Lock lock = new ReentrantLock();

    private static native long createEngine();
    private static native void frame(long handle);
    private static native void active(long handle);
    private static native void pause(long handle);
    private static native void resume(long handle);
    private static native void stop(long handle);
    private static native void release(long handle);
    private static native float updateElapsedTime(long handle);
    private static native void setElapsedTime(long handle, float elapsed);
    private static native long saveRenderState();
    private static native void restoreRenderState(long nativeRenderState);

    public static class SceneConfig {
        public native static int getActiveTapTriggerIdx(long sceneDataHandle);
        public native static void setActiveTapTriggerIdx(long sceneDataHandle, int trigerIdx);
    }

    public static class StickerConfig {
        public native static void endOfConfig();
        public native static void frame(float elapsedTime);
        public native static void notifyEndOfFrame();
        public native static void activate(long nodeId, String resourcesPath);
        public native static void activateAndFrame(long nodeId, String resourcesPath, float deltaTime);
        public native static void setSeekMode(boolean seekFramesOnly);
    }

    public static class EngineStatistics {
        public String statistics;

        public native String getStatistics();

        public void populate() {
            statistics = getStatistics();
        }
    }

    public static class EngineStatus {
        static final String MAKEUP_NODE_ID = "KuruMakeupNode";

        public boolean useTouchEventFiltering = false;
        public native static void setUseTouchEventFiltering(boolean use);
        /**
         * The Ex setters update the Java field and the native value together; calling the native
         * setter alone leaves the field as it was.
         */
        public void setUseTouchEventFilteringEx(boolean use) {
            this.useTouchEventFiltering = use;
            setUseTouchEventFiltering(use);
        }

        public long stickerIdForTouchEventFiltering = 0;
        public native static void stickerIdForTouchEventFiltering(long stickerId);
        public void setStickerIdForTouchEventFilteringEx(long stickerId) {
            this.stickerIdForTouchEventFiltering = stickerId;
            stickerIdForTouchEventFiltering(stickerId);
        }

        public static native void setSeekEnabled(boolean value);
        private boolean seekEnabled = false;
        public boolean isSeekEnabled() {
            return seekEnabled;
        }
        public void setSeekEnabledEx(boolean value) {
            seekEnabled = value;
            setSeekEnabled(value);
        }

        public static native long findNodeFromSceneList(String guiName);
        public static long getMakeupNode() {
            return findNodeFromSceneList(MAKEUP_NODE_ID);
        }

        public static native void reset();
        public static native void notifyTrackingCompleted();
        public static native void stickerStarted();
        public static native void notifyBeginningOfFrame();
        public static native void notifyEndOfFrame();
        public static native void setNumberToKuru(String key, float value);
    }

    public static class CacheManager {
        public native static void clearTextureCache();
    }


    public static class MemoryMonitor {
        public native static void printLeaksOfSticker(long stickerId);
        public native static void useMemoryLeakDetector(boolean value);
        public native static float getSizeInMB();
        public native static float getPeakSizeInMB();
        public native static void setTextureCacheLimitInBytes(long limit);
        /**
         * Default is 1024*1024*1024 bytes, 1 GiB; it stays Java-side until
         * setTextureCacheLimitInBytesEx passes a value to native code.
         */
        public static long textureCacheLimitInBytes = 1024 * 1024 * 1024;
        public static void setTextureCacheLimitInBytesEx(long bytes) {
            textureCacheLimitInBytes = bytes;
            setTextureCacheLimitInBytes(bytes);
        }
    }

    public static class TfliteWrapper {
        public native static boolean supportsCL();
    }

    /**
     * The finally block restores the saved render state even when the runnable throws.
     */
    public static void runWithSafeState(Runnable runnable) {
        long nativeRenderState = saveRenderState();
        try {
            runnable.run();
        } finally {
            restoreRenderState(nativeRenderState);
        }
    }

    public EngineStatus engineStatus = new EngineStatus();
    public EngineStatistics engineStatistics = new EngineStatistics();

    /**
     * Native engine pointer; zero for NULL and after release.
     */
    long handle;
    public float updateElapsedTime() {
        return updateElapsedTime(handle);
    }
    public void setElapsed(float timeInSeconds) {
        setElapsedTime(handle,  timeInSeconds);
    }
    public void active() {
        active(handle);
    }
    public void pause() {
        pause(handle);
    }
    public void resume() {
        resume(handle);
    }
    public void stop() {
        stop(handle);
    };
    public void release() {
        release(handle);
        // After release the handle is 0, and that 0 is what later calls on this instance pass to
        // native code.
        handle = 0;
    };
    public void frame() {
        long nativeRenderState = saveRenderState();
        frame(handle);
        restoreRenderState(nativeRenderState);
    }
    /**
     * Sentinel built with handle 0; isNull tests identity, so another instance made with 0 does
     * not count as null.
     */
    static final KuruEngine NULL = new KuruEngine(0);
    public boolean isNull() {
        return this == NULL;
    }
    public KuruEngine(long handle) {
        this.handle = handle;
    }
    public KuruEngine() {
        if(!isInitialized) {
            throw new IllegalStateException("KuruEngine is not initialized yet");
        }
        handle = createEngine();
    }

    /**
     * Order is lock, make this engine active, then signal frame start; pair with unlockEx on the
     * same thread, since a ReentrantLock can only be released by its owner.
     */
    public void lockEx() {
        lock.lock();
        active();
        EngineStatus.notifyBeginningOfFrame();
    }

    public void unlockEx() {
        EngineStatus.notifyEndOfFrame();
        // Statistics are fetched only when logging is on, and before the lock is released.
        if(KuruContext.INSTANCE.logging)
        {
            engineStatistics.populate();
        }

        lock.unlock();
    }
}
