/*
 * Drives one keyframe animation for its owner sprite. start() arms it. Each animate() tick then
 * turns elapsed time into a frame and folds that frame into the repeat range. It finds the
 * keyframes around it by binary search, eases x and y between them, and passes the point to the
 * animation type's adjust on the owner. The reusable key probe and the startKey/endKey fields are
 * scratch state, and getKeyframes fills them before animate reads them.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

import com.quavetia.stuckyi.engine.text.TextSprite;

import java.util.Collections;

public class TextAnimator {
    public static final long START_ANIMATION = -1;
    public static final long NO_ANIMATION = -2;

    private long startTime = NO_ANIMATION;
    public TextAnimation animation;
    TextSprite owner;
    PointF current = new PointF(0, 0);
    private boolean isStarted = false;
    private long individualOffset = 0;
    private int repeatCount = 0;
    private int currentRepeat = 0;
    /**
     * Indices into animation.keyFrames of the keys before and after the current frame; -1 means
     * there is no such key on that side.
     */
    private int startKey = -1;
    private int endKey = -1;
    /**
     * A probe reused for every binary search, so each tick allocates no new keyframe.
     */
    private TextKeyFrame key = new TextKeyFrame(0, 0, 0, Easing.linear);

    public TextAnimator(TextSprite owner, TextAnimation animation) {
        this.owner = owner;
        this.animation = animation;
        animation.build();
    }

    private int getCurrentFrame(int frame) {
        // A sequence offset delays this sprite; frames before the delay has passed clamp to 0.
        frame -= individualOffset;
        if (frame < 0) return 0;
        int expectFrame = frame;
        TextRepeatItem repeat = this.animation.repeatItem;
        int start = repeat.startFrame;
        int end = repeat.endFrame;
        if (end != start) {
            // With start 10, end 30 and frame 55, this gives (55-10)/20 = 2 completed repeats, and
            // the frame folds to 10 + 45%20 = 15.
            int expectRepeat = frame > end ? (frame - start) / (end - start) : 0;
            currentRepeat = expectRepeat;
            // A negative repeatCount skips this stop, so folding goes on forever. Once the repeats
            // are used up, the raw frame is returned unfolded.
            if (repeatCount >= 0 && repeatCount - expectRepeat <= 0) return expectFrame;
            if (frame > end)
                expectFrame = start + (frame - start) % (end - start);
        }
        return expectFrame;
    }

    private void getKeyframes(int frame) {
        key.frame = frame;
        startKey = -1;
        endKey = -1;
        // Requires keyFrames sorted by frame. With keys at 0, 10 and 20, frame 15 returns -3, so
        // index 2 becomes endKey and 1 becomes startKey.
        int index = Collections.binarySearch(animation.keyFrames, key); // 찾으면 양수, 못찾으면 -(삽입 위치) - 1
        int count = animation.keyFrames.size();
        if (index >= 0) { // 찾았을 경우
            startKey = index;
            if (index < count - 1)
                endKey = index + 1;
        } else {
            index = -index - 1;
            if (index < count)
                endKey = index;
            if (index > 0)
                startKey = index - 1;
        }
    }

    public void animate(long currentTime, int fps, float pathYMain) {
        // start() without a time leaves START_ANIMATION here, so the first tick latches its own
        // time and elapsed time begins at 0.
        if (startTime == START_ANIMATION) startTime = currentTime;
        if (!isStarted) return;
        // Elapsed time is divided by fps, so fps acts here as the length of one frame in time
        // units.
        int frame = (int) ((currentTime - startTime) / (long) fps);
        frame = getCurrentFrame(frame);
        getKeyframes(frame);
        TextKeyFrame start = startKey >= 0 ? animation.keyFrames.get(startKey) : null;
        TextKeyFrame end = endKey >= 0 ? animation.keyFrames.get(endKey) : null;
        // The sub-frame remainder lets easing progress smoothly between whole frames.
        int t = (int) (currentTime - startTime) % fps;


        // Before the first key, the value of the next key is held. After the last key, the value
        // of the last key is held.
        if (start == null) {
            current.x = end.value.x;
            current.y = end.value.y;
        } else if (end == null) {
            current.x = start.value.x;
            current.y = start.value.y;
        } else {
            current.x = start.easing.easing((frame - start.frame) * fps + t, start.value.x, end.value.x - start.value.x, (end.frame - start.frame) * fps, false);
            current.y = start.easing.easing((frame - start.frame) * fps + t, start.value.y, end.value.y - start.value.y, (end.frame - start.frame) * fps, false);
        }
        // Path animations take y from the caller instead of the keyframes.
        if (animation.animationType.isPath()) current.y = pathYMain;
        animation.animationType.adjust(owner, current, animation);
    }

    public boolean isStarted() {
        return startTime != NO_ANIMATION;
    }

    public void setSequence(int index) {
        // With an animation offset of 5 and index 3, this sprite starts 15 frames late.
        this.individualOffset = animation.individualOffset * index;
    }

    public void start(long startTime) {
        this.startTime = startTime;
        isStarted = true;
        repeatCount = animation.repeatItem.repeatCount;
        currentRepeat = 0;
    }

    public void start() {
        this.startTime = START_ANIMATION;
        this.isStarted = true;
        repeatCount = animation.repeatItem.repeatCount;
        currentRepeat = 0;
    }


}
