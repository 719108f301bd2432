/*
 * Describes one keyframed text animation: what it animates, its keyframes, repeat settings,
 * per-character options, index filters and, for path animations, the route's control points. build
 * sorts the keyframes and, for PATH, turns the points into an Android Path with the PathMeasure
 * that AnimationType.PATH reads. It runs once per instance; the private constructor behind
 * Builder.build calls it, while a default-constructed instance stays unbuilt until build is
 * called. changeKeepAnimationKeyFrames lengthens the longest stretch of equal-valued keyframes
 * when a trim point moves later, keeping a snapshot of the originals to restore from.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.LazyStream;
import unnamed.FieldTypeMarker;

public class TextAnimation {
    /**
     * NULL is unbuilt with no keyframes; EMPTY holds one built TRANSLATE keyframe at frame 0 with
     * value (0, 0).
     */
    @FieldTypeMarker
    public static final TextAnimation NULL = new TextAnimation();
    @FieldTypeMarker
    public static final TextAnimation EMPTY =
            new TextAnimation.Builder()
                    .keyframe(0, 0, 0)
                    .animationType(AnimationType.TRANSLATE)
                    .build();
    public AnimationType animationType = AnimationType.NONE;

    @FieldTypeMarker
    public int keyIndex = -1;

    /**
     * Sorted by build; keyframes added afterwards are not re-sorted, because build runs only once.
     */
    public List<TextKeyFrame> keyFrames = new ArrayList<>();

    /**
     * A plain constructor gives a fresh TextRepeatItem, whereas the Builder defaults to the
     * TextRepeatItem.NULL sentinel.
     */
    public TextRepeatItem repeatItem = new TextRepeatItem();
    public boolean individualCharAnimation = false;
    public int individualOffset = 0;
    public boolean applyOddOnly = false;
    public boolean applyEvenOnly = false;

    /**
     * Empty here. From the Builder these are either a new ArrayList or, after
     * applyIndices/exceptIndices, a fixed-size list backed by the caller's array.
     */
    public List<Integer> applyIndices = Collections.emptyList();
    public List<Integer> exceptIndices = Collections.emptyList();

    public List<PathPoint> pathPoints = new ArrayList<>();
    /**
     * Both stay null unless build sees PATH with at least two path points.
     */
    public Path path = null;
    public PathMeasure pathMeasure = null;

    @FieldTypeMarker
    boolean buildFinished = false;
    /**
     * Copies of the keyframes recorded on the first call that finds a hold run; null or empty
     * until then.
     */
    @FieldTypeMarker
    public List<TextKeyFrame> snapshotOriginKeyFrames = null;

    @FieldTypeMarker
    public List<TextFrameDuration> frameDurations = new ArrayList<>();

    private void buildPath() {
        // With fewer than two points there is no segment, so path and pathMeasure keep their
        // current values, null on a fresh instance.
        if (this.pathPoints.size() < 2) {
            return;
        }

        path = new Path();

        path.moveTo(this.pathPoints.get(0).x, this.pathPoints.get(0).y);
        if (this.pathPoints.size() == 2) {
            path.lineTo(this.pathPoints.get(1).x, this.pathPoints.get(1).y);
        } else if (this.pathPoints.size() == 3) {
            // With three points, the middle one is the single quadratic control point, so the
            // curve touches only the two ends.
            path.quadTo(this.pathPoints.get(1).x, this.pathPoints.get(1).y,
                    this.pathPoints.get(2).x, this.pathPoints.get(2).y);
        } else if (this.pathPoints.size() > 3) {

            // smooth curve through the midpoints of consecutive control points
            int i;
            // With five points P0..P4, this loop runs for i = 1 and 2, ending segments at mid(P1,
            // P2) and mid(P2, P3). i is then 3, and the last segment uses P3 as control and ends
            // at P4.
            for (i = 1; i < this.pathPoints.size() - 2; i++) {
                PathPoint curPoint = this.pathPoints.get(i);
                PathPoint nextPoint = this.pathPoints.get(i + 1);

                path.quadTo(curPoint.x, curPoint.y, (curPoint.x + nextPoint.x) / 2, (curPoint.y + nextPoint.y) / 2);
            }

            path.quadTo(this.pathPoints.get(i).x, this.pathPoints.get(i).y,
                    this.pathPoints.get(i + 1).x, this.pathPoints.get(i + 1).y);
        }

        pathMeasure = new PathMeasure(path, false);
    }

    public void build() {
        if (!buildFinished) {
            // Sorts in place in TextKeyFrame's natural order, which also reorders a Builder's
            // list, since that list is shared.
            Collections.sort(this.keyFrames);

            if (animationType == AnimationType.PATH) {
                buildPath();
                // PATH always animates characters individually, overriding any value from the
                // Builder.
                individualCharAnimation = true;
            }

            buildFinished = true;
        }
    }

    public boolean changeKeepAnimationKeyFrames(long orgTrimXPosInTimelineMs, long trimXPosInTimelineMs, int fps) {
        if (this.keyFrames.isEmpty()) {
            return false;
        }

        // Restoring from the snapshot first makes each call start from the original keyframes, so
        // repeated trims do not accumulate shifts.
        if (null != this.snapshotOriginKeyFrames && !this.snapshotOriginKeyFrames.isEmpty()) {
            this.keyFrames.clear();
            this.keyFrames = LazyStream.fromIterable(this.snapshotOriginKeyFrames)
                    .map(TextKeyFrame::copy)
                    .toList();
        }

        // Collects runs of adjacent keyframes with exactly equal values, keeping only runs of two
        // or more. Values (0,0), (1,1), (1,1), (1,1), (0,0) give one run of the three middle
        // keyframes.
        List<List<TextKeyFrame>> sameKeyFrameGroups = new ArrayList<>();
        List<TextKeyFrame> sameKeyFrames = new ArrayList<>();
        for (int i = 0 ; i < this.keyFrames.size() ; i++) {
            TextKeyFrame keyframe = this.keyFrames.get(i);
            PointF startValue = keyframe.value;

            if (sameKeyFrames.isEmpty()) {
                sameKeyFrames.add(keyframe);
                continue;
            }

            PointF prevValue = sameKeyFrames.get(sameKeyFrames.size() -1).value;
            if (startValue.x != prevValue.x || startValue.y != prevValue.y) {
                if (sameKeyFrames.size() > 1) {
                    sameKeyFrameGroups.add(LazyStream.fromIterable(sameKeyFrames).toList());
                }
                sameKeyFrames.clear();
                sameKeyFrames.add(keyframe);
                continue;
            }

            sameKeyFrames.add(keyframe);
        }

        if (sameKeyFrames.size() > 1) {
            sameKeyFrameGroups.add(LazyStream.fromIterable(sameKeyFrames).toList());
        }

        if (sameKeyFrameGroups.isEmpty()) {
            return false;
        }

        TextKeyFrame prevLongestKeyframe = null;
        TextKeyFrame longestKeyframe = null;
        int longestBandWidth = 0;
        // Picks the run spanning the most frames from its first to its last keyframe. Ties keep
        // the earlier run, and a run spanning zero frames is never chosen, because the comparison
        // against the starting 0 is strict.
        for (int i = 0 ; i < sameKeyFrameGroups.size() ; i++) {
            List<TextKeyFrame> group = sameKeyFrameGroups.get(i);
            if (group.isEmpty() || group.size() == 1) {
                continue;
            }

            int startFrame = group.get(0).frame;
            int lastFrame = group.get(group.size() - 1).frame;
            int bandWidth = lastFrame - startFrame;
            if (bandWidth > longestBandWidth) {
                longestBandWidth = bandWidth;
                prevLongestKeyframe = group.get(0);
                longestKeyframe = group.get(group.size() - 1);
            }
        }

        if (null == prevLongestKeyframe || null == longestKeyframe) {
            return false;
        }

        if (null == this.snapshotOriginKeyFrames) {
            this.snapshotOriginKeyFrames = new ArrayList<>();
        }

        // Taken only once, after a run has been found, recording the keyframes as they are on that
        // call.
        if (this.snapshotOriginKeyFrames.isEmpty()) {
            this.snapshotOriginKeyFrames = LazyStream.fromIterable(this.keyFrames)
                    .map(TextKeyFrame::copy)
                    .toList();
        }

        if (orgTrimXPosInTimelineMs < trimXPosInTimelineMs) {
            // Multiplies by fps before dividing: at fps 30 a 10,000 ms move shifts 300 frames, not
            // 10,000 / 33 = 303.
            int offsetFrame = (int) ((trimXPosInTimelineMs - orgTrimXPosInTimelineMs) * fps / 1000);

            // Shifts the run's last keyframe and every one after it, so the held value lasts
            // longer. For a run from frame 10 to 40, a 500 ms move at 30 fps gives offset 15, so
            // the run ends at 55 and later keyframes also move 15 frames.
            int keyIndex = this.keyFrames.indexOf(longestKeyframe);
            for (int i = keyIndex; i < this.keyFrames.size(); i++) {
                TextKeyFrame keyframe = this.keyFrames.get(i);
                keyframe.frame = keyframe.frame + offsetFrame;
            }
        } else if (!this.snapshotOriginKeyFrames.isEmpty()) {
            // Moving the trim point earlier, or not at all, restores the original keyframes
            // instead of shifting them back.
            this.keyFrames.clear();
            this.keyFrames = LazyStream.fromIterable(this.snapshotOriginKeyFrames)
                    .map(TextKeyFrame::copy)
                    .toList();
        }
        // True means a hold run was found, whether keyframes were shifted or restored.
        return true;
    }

    public int getPreviousKeyFrame(int frame) {
        // The argument is used as an index into keyFrames. With frames [0, 12, 30], index 2
        // returns 30, while index 0, a negative index or 3 returns 0.
        if (frame <= 0 || keyFrames.size() <= frame) {
            return 0;
        }
        return keyFrames.get(frame).frame;
    }

    public TextAnimation() {

    }

    private TextAnimation(Builder builder) {
        animationType = builder.animationType;
        individualCharAnimation = builder.individualCharAnimation;
        individualOffset = builder.individualOffset;
        // Lists are taken by reference, so animations built twice from one Builder share, and both
        // sort, the same keyframe list.
        keyFrames = builder.keyFrames;
        repeatItem = builder.repeatItem;
        applyOddOnly = builder.applyOddOnly;
        applyEvenOnly = builder.applyEvenOnly;
        pathPoints = builder.pathPoints;
        applyIndices = builder.applyIndices;
        exceptIndices = builder.exceptIndices;
        build();
    }

    public String toString() {
        return this.animationType.name();
    }

    @FieldTypeMarker
    public static class TextFrameDuration {
        public float duration = 0;
        public float startDelay = 0;
        public int fps = 24;
        public int subTypeOrdinal = 0;
        public Easing easing = Easing.linear;

        public TextFrameDuration() {

        }

        public String toString() {
            return "duration " + duration + ", " +
                    "startDelay " + startDelay + ", " +
                    "fps " + fps + ", " +
                    "subTypeOrdinal " + subTypeOrdinal + ", " +
                    "easing " + easing.name();
        }
    }

    public static final class Builder {
        AnimationType animationType = AnimationType.NONE;
        int individualOffset = 0;
        boolean individualCharAnimation = false;
        public List<TextKeyFrame> keyFrames = new ArrayList<>();
        public TextRepeatItem repeatItem = TextRepeatItem.NULL;
        boolean applyOddOnly = false;
        boolean applyEvenOnly = false;
        public List<PathPoint> pathPoints = new ArrayList<>();

        public List<Integer> applyIndices = new ArrayList<>();
        public List<Integer> exceptIndices = new ArrayList<>();

        public Builder() {
        }

        public TextAnimation build() {
            return new TextAnimation(this);
        }

        public Builder animationType(AnimationType val) {
            animationType = val;
            return this;
        }

        public Builder applyEvenOnly(boolean val) {
            applyEvenOnly = val;
            return this;
        }

        public Builder applyIndices(Integer[] array) {
            applyIndices = Arrays.asList(array);
            return this;
        }

        public Builder applyOddOnly(boolean val) {
            applyOddOnly = val;
            return this;
        }

        public Builder exceptIndices(Integer[] array) {
            exceptIndices = Arrays.asList(array);
            return this;
        }

        public Builder individualCharAnimation(boolean val) {
            individualCharAnimation = val;
            return this;
        }

        public Builder individualOffset(int val) {
            individualOffset = val;
            return this;
        }

        /**
         * A single value is used for both x and y, with linear easing.
         */
        public Builder keyframe(int frame, float value) {
            TextKeyFrame keyFrame = new TextKeyFrame(frame, value, value, Easing.linear);
            this.keyFrames.add(keyFrame);
            return this;
        }

        public Builder keyframe(int frame, float value, Easing easing) {
            TextKeyFrame keyFrame = new TextKeyFrame(frame, value, value, easing);
            this.keyFrames.add(keyFrame);
            return this;
        }

        public Builder keyframe(int frame, float x, float y) {
            TextKeyFrame keyFrame = new TextKeyFrame(frame, x, y, Easing.linear);
            this.keyFrames.add(keyFrame);
            return this;
        }

        public Builder keyframe(int frame, float x, float y, Easing easing) {
            TextKeyFrame keyFrame = new TextKeyFrame(frame, x, y, easing);
            this.keyFrames.add(keyFrame);
            return this;
        }

        public Builder pathPoints(float[] points) {
            // An odd number of coordinates is ignored entirely, keeping any earlier points; {0, 0,
            // 100, 50} gives the points (0, 0) and (100, 50).
            if (points.length % 2 != 0) {
                return this;
            }

            this.pathPoints = new ArrayList<>();
            for (int i = 0; i < points.length; i += 2) {
                this.pathPoints.add(new PathPoint(points[i], points[i + 1]));
            }
            return this;
        }

        public Builder repeatItem(int keyFrameCount, int delay, int offset) {
            this.repeatItem = new TextRepeatItem(keyFrameCount, delay, offset);
            return this;
        }
    }
}
