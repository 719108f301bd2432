/*
 * Gives the app's generated attribute arrays and the WaveformView attribute indexes names in this
 * package, each field taken straight from R.styleable, so code here can read them without
 * importing the other package's R.
 */
package com.quavetia.stuckyi;

import com.fendezo.vitacn.R;

/**
 * The attribute sets (declare-styleable in res/values/attrs.xml) that the custom views read with
 * obtainStyledAttributes; the views index them by the attribute's place in the set.
 */
public final class Styleables {
    /**
     * Each array field holds the same array object as R.styleable, not a copy, so a write into one
     * would also show through R.
     */
    public static final int[] AppNavigationBar = R.styleable.AppNavigationBar;
    public static final int[] CenterBarView = R.styleable.CenterBarView;
    public static final int[] CenterProgressBar = R.styleable.CenterProgressBar;
    public static final int[] CircleMenuLayout = R.styleable.CircleMenuLayout;
    public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    public static final int[] CircleShadowView = R.styleable.CircleShadowView;
    public static final int[] ColorPicker = R.styleable.ColorPicker;
    public static final int[] FadeRecyclerView = R.styleable.FadeRecyclerView;
    public static final int[] FeedbackItemLayout = R.styleable.FeedbackItemLayout;
    public static final int[] HitGuideView = R.styleable.HitGuideView;
    public static final int[] MediaControlBar = R.styleable.MediaControlBar;
    public static final int[] TitleBar = R.styleable.TitleBar;
    public static final int[] WaveformView = R.styleable.WaveformView;
    /**
     * These ints are positions within the WaveformView array, passed to TypedArray getters once
     * that array has been obtained.
     */
    public static final int WaveformView_isShowSelectionDuration = R.styleable.WaveformView_isShowSelectionDuration;
    public static final int WaveformView_labelMode = R.styleable.WaveformView_labelMode;
    public static final int WaveformView_minTrimDuration = R.styleable.WaveformView_minTrimDuration;
    public static final int WaveformView_showTrimEdges = R.styleable.WaveformView_showTrimEdges;

    /**
     * Only static fields, so the private constructor keeps the class from being instantiated.
     */
    private Styleables() {
    }
}
