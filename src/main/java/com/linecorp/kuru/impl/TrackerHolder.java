/*
 * Single shared holder of the tracking settings. Each option is a BehaviorSubject, so readers get
 * the current value at once and can observe later changes. Every boolean flag starts false, the
 * body and hand limits start at the tracker's defaults, and the tracker is built for
 * HumanModel.MAX_FACE faces. The methods forward to the tracker's VIDEO detection config.
 */
package com.linecorp.kuru.impl;

import com.sensetime.stmobileapi.SenseTimeTracker;
import io.reactivex.subjects.BehaviorSubject;


public enum TrackerHolder {
    INSTANCE;

    public BehaviorSubject<Boolean> needToUpdateTrackingOnImage = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> ableToDetectEar = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> ableToDetectIris = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> ableToDetectExtra = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> blendShape = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> ableToDetectBody = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> ableToDetectHand = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> ableToDetectHandSkel2D = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> ableToSegmentHair = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> faceAttribute = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> faceAttributeEx = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableMultiPartSeg = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableBgSeg = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableSkinSeg = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableHeadSeg = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableLipSeg = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableFaceOcclusionSeg = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableSkySeg = BehaviorSubject.createDefault(false);
    public BehaviorSubject<Boolean> enableDepth = BehaviorSubject.createDefault(false);
    /**
     * These limits are integers rather than flags, and they start from the tracker's own default
     * constants.
     */
    public BehaviorSubject<Integer> bodyLimit = BehaviorSubject.createDefault(SenseTimeTracker.DEFAULT_BODY_LIMIT);
    public BehaviorSubject<Integer> handLimit = BehaviorSubject.createDefault(SenseTimeTracker.DEFAULT_HAND_LIMIT);
    /**
     * Sized with HumanModel.MAX_FACE so the tracker handles as many faces as HumanModel keeps
     * slots for.
     */
    public SenseTimeTracker senseTracker = new SenseTimeTracker(HumanModel.MAX_FACE);

    public void release() {
        SenseTimeTracker.DetectConfig.VIDEO.releaseModels();
    }

    public void reset() {
        SenseTimeTracker.DetectConfig.VIDEO.resetConfig();
    }

    public void setEnabled(SenseTimeTracker.DetectType type, boolean enable) {
        // Ignored until the tracker is initialized, so a change requested earlier is not applied
        // by this call and must be made again afterwards.
        if (senseTracker.isInitialized()) SenseTimeTracker.DetectConfig.VIDEO.setEnabled(type, enable);
    }
}
