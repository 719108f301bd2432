/*
 * Holds a text item's placements and animations, each with a selected index. The getters return
 * the selected entries as Optional, and getLocation clamps the index it is given.
 * applyDurationChanged refits every animation's keyframes to a new total duration.
 * setAnimationToEmpty and hasValidAnimation mark and test whether any real animation remains. The
 * Builder fills only the lists and the emit interval.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import unnamed.FieldTypeMarker;
import unnamed.LazyStream;
import java.util.Optional;

public class TextRenderItem {
    @FieldTypeMarker
    public static final TextRenderItem NULL = new TextRenderItem();
    public int locIndex = 0;
    public List<TextLocation> locations = new ArrayList<>();
    public boolean onlySelectedLocation = false;


    public int aniIndex = 0;
    public List<TextAnimation> animations = new ArrayList<>();
    public int emitInterval = 0;
    public boolean onlySelectedAnimation = false;


    public TextRenderItem() {
    }

    /**
     * Takes the builder's lists directly. Indices start at 0 and the only-selected flags start
     * false.
     */
    private TextRenderItem(Builder builder) {
        locations = builder.locations;
        animations = builder.animations;
        emitInterval = builder.emitInterval;
    }

    /**
     * aniIndex must be in range once the list is non-empty; a null element yields empty.
     */
    public Optional<TextAnimation> getSelectedAnimation() {
        if (animations.isEmpty()) return Optional.empty();
        return Optional.ofNullable(animations.get(aniIndex));
    }

    public Optional<TextLocation> getSelectedLocation() {
        if (locations.isEmpty()) return Optional.empty();
        // locIndex must be in range once the list is non-empty.
        return Optional.ofNullable(locations.get(locIndex));
    }

    /**
     * Returns true if any animation reports a change. The loop variable shadows the aniIndex
     * field, so the selection is untouched. An animation with no keyFrames is skipped.
     */
    public boolean applyDurationChanged(long totalDuration, int fps) {
        if (animations.isEmpty()) return false;
        boolean result = false;

        for (int aniIndex = 0; aniIndex < animations.size(); aniIndex++) {
            TextAnimation animation = animations.get(aniIndex);
            if (animation.keyFrames.isEmpty()) continue;
            // The origin snapshot, when present, supplies the frames to measure instead of the
            // current keys.
            List<TextKeyFrame> keyFrames = animation.snapshotOriginKeyFrames;
            if (keyFrames == null) keyFrames = animation.keyFrames;
            // Starting at 0 means negative frames never raise the maximum.
            int maxFrame = 0;
            for (int i = 0; i < keyFrames.size(); i++) {
                int frame = keyFrames.get(i).frame;
                if (frame > maxFrame) maxFrame = frame;
            }
            // Multiplies before dividing: at fps 30, a max frame of 30 gives 1000 rather than
            // 990.
            boolean changed = animation.changeKeepAnimationKeyFrames(maxFrame * 1000 / fps, totalDuration, fps);
            if (changed) result = true;

        }
        return result;
    }

    public void setAnimationToEmpty() {
        // Leaves the EMPTY marker as the only entry, which hasValidAnimation treats as no
        // animation; a null or empty list is left as it is.
        if (animations == null || animations.isEmpty()) return;
        animations.clear();
        animations.add(TextAnimation.EMPTY);
    }

    public boolean hasValidAnimation() {
        if (animations.isEmpty()) return false;
        // A list holding only EMPTY is invalid, whatever keys EMPTY itself holds.
        if (animations.size() == 1 && animations.get(0) == TextAnimation.EMPTY) return false;
        boolean hasKeyFrame = false;
        for (int i = 0; i < animations.size(); i++) {
            // A distinct count above 0 just means the list is non-empty, so any animation with one
            // key is valid.
            if (LazyStream.fromIterable(animations.get(i).keyFrames)
                    .distinctBy(it -> it.frame).count() > 0)
                hasKeyFrame = true;
            if (hasKeyFrame) break;
        }
        return hasKeyFrame;
    }

    public TextLocation getLocation(int i) {
        // A negative index or an empty list returns the shared NULL location.
        if (locations == null || i < 0 || locations.size() < 1) return TextLocation.NULL;
        // Indices past the end clamp to the last entry: with 3 locations, index 5 gives entry 2.
        int index = i >= locations.size() ? locations.size() - 1 : i;
        return locations.get(index);
    }

    public static final class Builder {
        private List<TextLocation> locations;
        private List<TextAnimation> animations;
        private int emitInterval;

        public Builder() {
            locations = new ArrayList<>();
            animations = new ArrayList<>();
            emitInterval = 0;
        }


        public Builder animation(TextAnimation val) {
            animations.add(val);
            return this;
        }

        public Builder emitInterval(int val) {
            emitInterval = val;
            return this;
        }

        public Builder location(float positionX, float positionY, float scale) {
            return location(positionX, positionY, scale, 0);
        }

        /**
         * Reads x,y pairs, each becoming a location with scale 1 and rotation 0, so [10,20,30,40]
         * adds two. An odd-length array adds nothing.
         */
        public Builder positions(float[] val) {
            if (val.length % 2 != 0) return this;
            PointF position;
            for (int i = 0; i < val.length; i = i + 2) {
                position = new PointF(val[i], val[i + 1]);
                locations.add(new TextLocation(position, 1, 0));
            }
            return this;
        }

        public Builder location(float positionX, float positionY, float scale, float rotation) {
            TextLocation location = new TextLocation(new PointF(positionX, positionY), scale, rotation);
            locations.add(location);
            return this;
        }

        public TextRenderItem build() {
            return new TextRenderItem(this);
        }
    }
}
