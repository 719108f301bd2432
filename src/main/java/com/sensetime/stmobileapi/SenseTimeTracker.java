/*
 * Describes detection features and tracks which ones are requested per mode. DetectType ties each
 * feature to a bit-flag value, a ContentModel resource and a body marker. The flags are ORed
 * together into long configs. DetectConfig has VIDEO and IMAGE instances, each with its own
 * published config, a loadedConfig mask of flags whose models were requested, and the set of
 * enabled types. setEnabled updates all three and triggers a model load the first time a flag
 * enters the mask; releaseModels walks that mask back down. The outer class only records, under
 * its monitor, whether face-detect initialisation has run.
 */
package com.sensetime.stmobileapi;

import com.linecorp.kuru.utils.KuruLogging;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.subjects.BehaviorSubject;

public class SenseTimeTracker {
    public static int DEFAULT_HAND_LIMIT = 4;
    public static int DEFAULT_BODY_LIMIT = 1;
    private int createConfigForVideo = 131152;
    private int createConfigForImage = 327744;

    /**
     * Fixed at construction.
     */
    private final int faceCount;

    public SenseTimeTracker(int faceCount) {
        this.faceCount = faceCount;
    }

    /**
     * Each constant's detectValue is a flag mask combined with others by OR. Constants that never
     * call resourceName keep ContentModel.NONE.
     */
    public enum DetectType {
        EXTRA_FACE(new Builder()
                .detectValue(16777216L)
                .resourceName(ContentModel.SENSE_FACE_E)),

        EYEBALL(new Builder()
                .detectValue(67108864L)
                .resourceName(ContentModel.NONE)),

        BODY(new Builder()
                .detectValue(402653184L)
                .resourceName(ContentModel.SENSE_BODY_C)
                .body(true)),

        HAND(new Builder()
                .detectValue(13582267154628352L)
                .resourceName(ContentModel.SENSE_HAND)),

        HAIR(new Builder()
                .detectValue(536870912L)
                .resourceName(ContentModel.SENSE_HAIR)),

        MOUTH_AH(new Builder()
                .detectValue(4L)),

        HEAD_PITCH(new Builder()
                .detectValue(16L)),

        BROW_JUMP(new Builder()
                .detectValue(32L)),

        HAND_2D_SKELETON(new Builder()
                .detectValue(2199023255552L)
                .resourceName(ContentModel.SENSE_HAND_2D)),

        MULTIPART_SEG(new Builder()
                .detectValue(8796093022208L)
                .resourceName(ContentModel.SENSE_MULTISEG)),

        EAR(new Builder()
                .detectValue(1125899906842624L)
                .resourceName(ContentModel.SENSE_EAR)),

        SEGMENTAITION(new Builder()
                .detectValue(65536L)
                .resourceName(ContentModel.SENSE_BGSEG)),

        SEG_SKIN(new Builder()
                .detectValue(8589934592L)
                .resourceName(ContentModel.SENSE_SEG_SKIN)),

        SEG_HEAD(new Builder()
                .detectValue(4294967296L)
                .resourceName(ContentModel.SENSE_SEG_HEAD)),

        SEG_LIP(new Builder()
                .detectValue(36028797018963968L)
                .resourceName(ContentModel.SENSE_SEG_LIP)),

        SEG_FACE_OCCLUSION(new Builder()
                .detectValue(17179869184L)
                .resourceName(ContentModel.SENSE_SEG_FACE_OCCLUSION)),

        SEG_SKY(new Builder()
                .detectValue(1152921504606846976L)
                .resourceName(ContentModel.SENSE_SEG_SKY)),

        DEPTH(new Builder()
                .detectValue(2305843009213693952L)
                .resourceName(ContentModel.SENSE_DEPTH));

        /**
         * True only for BODY.
         */
        public final boolean body;
        public final long detectValue;
        public final ContentModel resource;

        DetectType(Builder builder) {
            detectValue = builder.detectValue;
            resource = builder.resource;
            body = builder.body;
        }

        /**
         * Defaults are detectValue 0, resource NONE and body false; each setter returns this for
         * chaining.
         */
        public static final class Builder {
            private long detectValue;
            private ContentModel resource = ContentModel.NONE;
            private boolean body = false;

            public Builder body(boolean body) {
                this.body = body;
                return this;
            }

            public Builder detectValue(long detectValue) {
                this.detectValue = detectValue;
                return this;
            }

            public Builder resourceName(ContentModel resource) {
                this.resource = resource;
                return this;
            }
        }
    }

    /**
     * VIDEO and IMAGE each supply the three model hooks called by setEnabled and releaseModels.
     */
    public enum DetectConfig {
        VIDEO {
            @Override
            void addSubModelFromAssetFile(String assetFile) {
            }

            @Override
            int removeSubModelByConfig(int config) {
                return 0;
            }

            @Override
            void addSubModelFromFile(String filename) {
            }
        },
        IMAGE {
            @Override
            void addSubModelFromAssetFile(String assetFile) {
            }

            @Override
            int removeSubModelByConfig(int config) {
                return 0;
            }

            @Override
            void addSubModelFromFile(String filename) {
            }
        };

        /**
         * Initial value for both loadedConfig and the published config of each mode.
         */
        public static final long DEFAULT_CONFIG = 2251799813685249L;

        DetectConfig() {
            init();
        }

        /**
         * Mask of flags whose models have been passed to addSubModelFromAssetFile. It is kept
         * apart from config, which holds the requested detection flags.
         */
        long loadedConfig = DEFAULT_CONFIG;

        public BehaviorSubject<Long> config = BehaviorSubject.createDefault(DEFAULT_CONFIG);

        /**
         * Mirrors the enabled types; in IMAGE mode disabling never removes an entry.
         */
        public Set<DetectType> types = new HashSet<>();

        public BehaviorSubject<Body> body = BehaviorSubject.createDefault(Body.BODY_73);

        public enum Body {
            BODY_73(ContentModel.SENSE_BODY_C.getResourceName());

            public final String resourceName;

            Body(String resourceName) {
                this.resourceName = resourceName;
            }
        }

        void init() {
        }

        abstract void addSubModelFromAssetFile(String model);

        abstract void addSubModelFromFile(String file);

        abstract int removeSubModelByConfig(int subModel);

        private boolean isVideo() {
            return this == VIDEO;
        }

        void checkForUpdate(long value) {
        }

        /**
         * Publishes 1L rather than DEFAULT_CONFIG and clears types. loadedConfig is left as is, so
         * re-enabling a type whose bit is still in it does not load its model again.
         */
        public void resetConfig() {
            config.onNext(1L);
            types.clear();
        }

        /**
         * Outside image mode the segmentation and hair bits are cleared from the copy. For
         * example, a config of 65536|536870912|4 yields 4 for video and the full value for image.
         */
        public Long getCustomConfig(boolean isImage) {
            Long result = config.getValue();

            if (!isImage) {
                result &= ~DetectType.SEGMENTAITION.detectValue;
                result &= ~DetectType.HAIR.detectValue;
            }
            return result;
        }

        public void setEnabled(DetectType type, boolean enabled) {
            // These types are ignored entirely: config, types and models are unchanged and nothing
            // is logged.
            if (type == DetectType.HAND
                    || type == DetectType.HAND_2D_SKELETON
                    || type == DetectType.BODY
            ) {
                return;
            }
            long currentLoadedConfig = loadedConfig;
            Long currentConfig = config.getValue();

            // Only a type with a non-empty resource name adds bits to the loaded mask, but every
            // enabled type sets its config bit.
            if (enabled) {
                if (!type.resource.getResourceName().isEmpty()) {
                    currentLoadedConfig |= type.detectValue;
                }
                currentConfig |= type.detectValue;
                types.add(type);
            } else {
                // Disabling has an effect only in VIDEO; in IMAGE mode the flag and the set entry
                // stay.
                if (isVideo()) {
                    currentConfig &= ~type.detectValue;
                    types.remove(type);
                }
            }

            // The model is loaded only when the loaded mask actually changed, so enabling the same
            // type twice loads it once.
            if (currentLoadedConfig != loadedConfig) {
                KuruLogging.PROFILER.tick();
                String model = type.resource.getResourceName();
                addSubModelFromAssetFile(model);
                KuruLogging.PROFILER.tockWithInfo("DetectConfig load model " + model);
                loadedConfig = currentLoadedConfig;
            }
            // Published on every call, even when unchanged, so subscribers receive a value each
            // time.
            config.onNext(currentConfig);
            KuruLogging.K_LOG.info(String.format("DetectConfig.setEnabled (%s, %s, %s) [%s]", this, type, enabled, types.toString()));
        }

        /**
         * Removes the model of each type whose bits overlap loadedConfig. The (int) cast keeps
         * only the low 32 bits of detectValue. Clearing the mask afterwards lets a later
         * setEnabled load the model again.
         */
        public final void releaseModels() {
            for (DetectType type : DetectType.values()) {
                if ((loadedConfig & type.detectValue) != 0) {
                    removeSubModelByConfig((int) type.detectValue);
                }
            }

            loadedConfig = 0;
        }
    }

    /**
     * Runs once: a later call returns at the check, so the profiler tick and flag set happen only
     * the first time.
     */
    public synchronized void initFaceDetectSdk() {
        if (isInitedFaceDetectSdk()) {
            return;
        }
        KuruLogging.PROFILER.tick();
        isInitedFaceDetectSdk.set(true);

    }

    /**
     * Atomic, so isInitedFaceDetectSdk() can read it without taking the monitor that
     * isInitialized() uses.
     */
    private AtomicBoolean isInitedFaceDetectSdk = new AtomicBoolean(false);

    public boolean isInitedFaceDetectSdk() {
        return isInitedFaceDetectSdk.get();
    }

    public synchronized boolean isInitialized() {
        return isInitedFaceDetectSdk.get();
    }

    /**
     * True when any bit is shared, e.g. config 20 (16|4) with flag 16 gives true; a flag of 0
     * always gives false.
     */
    public static boolean checkFlag(long config, long flag) {
        return (config & flag) != 0;
    }
}
