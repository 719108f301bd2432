/*
 * Holds a gradient's colour stops as hex strings together with its start and end points, set
 * directly or through the Builder.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

import unnamed.ColorConstants;

public class GradientColor {
    /**
     * One mutable array serves as the default for every instance and Builder; writing into
     * gradientColors of a default instance changes it for all of them.
     */
    public static String[] DEFAULT_COLORS = new String[] { "#ffffff", ColorConstants.BLACK_ONE_HEX };

    public String[] gradientColors = DEFAULT_COLORS;
    /**
     * The default runs from (0, 0) to (0, 1), changing only along y.
     */
    public PointF start = new PointF(0,0);
    public PointF end = new PointF(0, 1);

    public GradientColor() {
    }

    private GradientColor(Builder builder) {
        gradientColors = builder.gradientColors;
        start = builder.start;
        end = builder.end;
    }

    public static final class Builder {
        String[] gradientColors = DEFAULT_COLORS;
        PointF start = new PointF(0,0);
        PointF end = new PointF(0, 1);

        public Builder() {
        }

        public GradientColor build() {
            return new GradientColor(this);
        }

        public Builder end(PointF val) {
            end = val;
            return this;
        }

        public Builder gradientColors(String[] val) {
            gradientColors = val;
            return this;
        }

        public Builder start(PointF val) {
            start = val;
            return this;
        }
    }

}
