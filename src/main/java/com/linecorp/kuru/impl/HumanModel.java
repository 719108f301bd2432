/*
 * Holds the fixed set of face slots and publishes how many of them are valid. build must run after
 * the slots change: it recounts the valid faces into faceNum and rebuilds faceMap, which getFdById
 * reads.
 */
package com.linecorp.kuru.impl;

import com.linecorp.kuru.KuruEngineWrapper;
import com.quavetia.plugin.media.b612.define.Orientation;
import com.quavetia.stuckyi.data.sticker.FaceData;
import com.quavetia.stuckyi.data.sticker.Sticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import io.reactivex.subjects.BehaviorSubject;


public class HumanModel {
    public static int MAX_FACE = 10;
    private final HumanDetection.ViewModel vm;
    public BehaviorSubject<Integer> faceNum = BehaviorSubject.createDefault(0);
    public List<FaceData> fds = new ArrayList<>();
    public HashMap<Integer, FaceData> faceMap = new HashMap<>();
    private Sticker currentSticker;

    public Orientation orientation = Orientation.PORTRAIT_0;

    public HumanModel(HumanDetection.ViewModel vm) {
        this.vm = vm;
        // All MAX_FACE slots are created up front with their index, so fds holds exactly MAX_FACE
        // entries.
        for(int i = 0 ; i<MAX_FACE; i++)
            fds.add(new FaceData(this, i));
    }

    void build() {
        int num=0;
        for(int i=0; i<MAX_FACE; i++){
            FaceData fd = fds.get(i);
            if(fd.isValid) {
                num++;
                long fa = fd.faceAction;
            }
        }

        // faceNum starts at 0 and keeps the last count, which faceDetected reads.
        faceNum.onNext(num);
        faceMap.clear();
        // Every slot is keyed by its id, valid or not; if two slots share an id, the later slot
        // wins.
        for(FaceData fd: fds)
            faceMap.put(fd.id, fd);
    }

    public boolean faceDetected() {
        return faceNum.getValue() > 0;
    }

    public FaceData getFdById(int id) {
        return faceMap.get(id);
    }

    public KuruEngineWrapper getKuruEngineWrapper() {
        return vm.getGetKuruEngineWrapper().invoke();
    }

    public boolean hasSegSticker() {
        // No sticker, or no detection type, means no segmentation.
        if (currentSticker == null || currentSticker.getDetectionType() == null) return false;
        return currentSticker.getDetectionType().getHasSeg();
    }

    public void resetTime() {
        for(FaceData fd: fds)
            fd.resetTime();
        // After a reset, getFdById returns null until the next build.
        faceMap.clear();
    }

    public void updateCurrentSticker(Sticker currentSticker) {
        // A null sticker is ignored, so the previous one stays current.
        if (currentSticker != null) this.currentSticker = currentSticker;
    }
}
