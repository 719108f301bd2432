package com.linecorp.kuru.impl;

import com.sensetime.stmobileapi.SenseTimeTracker;

import unnamed.xs5;

/**
 * Process-wide holder. All feature flags start false, and the limits start at the tracker's
 * defaults.
 */
public enum TrackerHolder {
    INSTANCE;

    public xs5<Boolean> needToUpdateTrackingOnImage = xs5.X0(false);
    public xs5<Boolean> ableToDetectEar = xs5.X0(false);
    public xs5<Boolean> ableToDetectIris = xs5.X0(false);
    public xs5<Boolean> ableToDetectExtra = xs5.X0(false);
    public xs5<Boolean> blendShape = xs5.X0(false);
    public xs5<Boolean> ableToDetectBody = xs5.X0(false);
    public xs5<Boolean> ableToDetectHand = xs5.X0(false);
    public xs5<Boolean> ableToDetectHandSkel2D = xs5.X0(false);
    public xs5<Boolean> ableToSegmentHair = xs5.X0(false);
    public xs5<Boolean> faceAttribute = xs5.X0(false);
    public xs5<Boolean> faceAttributeEx = xs5.X0(false);
    public xs5<Boolean> enableMultiPartSeg = xs5.X0(false);
    public xs5<Boolean> enableBgSeg = xs5.X0(false);
    public xs5<Boolean> enableSkinSeg = xs5.X0(false);
    public xs5<Boolean> enableHeadSeg = xs5.X0(false);
    public xs5<Boolean> enableLipSeg = xs5.X0(false);
    public xs5<Boolean> enableFaceOcclusionSeg = xs5.X0(false);
    public xs5<Boolean> enableSkySeg = xs5.X0(false);
    public xs5<Boolean> enableDepth = xs5.X0(false);
    public xs5<Integer> bodyLimit = xs5.X0(SenseTimeTracker.DEFAULT_BODY_LIMIT);
    public xs5<Integer> handLimit = xs5.X0(SenseTimeTracker.DEFAULT_HAND_LIMIT);
    /**
     * Sized from HumanModel.MAX_FACE when the enum first initializes. Later changes to MAX_FACE do
     * not reach it.
     */
    public SenseTimeTracker senseTracker = new SenseTimeTracker(HumanModel.MAX_FACE);

    /**
     * Acts on the shared VIDEO config, not on senseTracker itself.
     */
    public void release() {
        SenseTimeTracker.DetectConfig.VIDEO.releaseModels();
    }

    public void reset() {
        SenseTimeTracker.DetectConfig.VIDEO.resetConfig();
    }

    public void setEnabled(SenseTimeTracker.DetectType type, boolean enable) {
        // Silently ignored until the tracker is initialized, so calls made earlier are lost.
        if (senseTracker.isInitialized()) SenseTimeTracker.DetectConfig.VIDEO.setEnabled(type, enable);
    }
}
