/*
 * Applies one interpolated PointF value to a TextSprite through adjust, in a way that depends on
 * the animation kind. Rotations and ALPHA read only point.x, with rotations treating 1 as 180
 * degrees. TRANSLATE, SCALE and POSITION_SCALE use both coordinates, PATH places the sprite along
 * the TextAnimation's measured path, and NONE keeps the empty default adjust.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

import com.quavetia.stuckyi.engine.text.TextSprite;

public enum AnimationType {
    NONE,
    TRANSLATE {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            // Both axes are doubled and y is negated, so point (0.5, 0.5) moves the sprite by
            // (1.0, -1.0).
            sprite.translate(point.x * 2.0F, point.y * -2.0F);
        }
    },
    SCALE {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            sprite.multiplyScale(point.x, point.y);
        }
    },
    ROTATE {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            sprite.rotateZ(point.x * 180.0F);
        }
    },
    ROTATE_X {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            sprite.rotateX(point.x * 180.0F);
        }
    },
    ROTATE_Y {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            sprite.rotateY(point.x * 180.0F);
        }
    },
    ALPHA {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            sprite.setAlpha(point.x);
        }
    },
    PATH {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            // Needs animation.pathMeasure, which TextAnimation.buildPath creates only for two or
            // more path points.
            float length = animation.pathMeasure.getLength();
            float offset = point.x * length;
            // point.x picks a fraction of the path length and point.y adds an absolute offset:
            // length 200, x 0.5 and y -20 give distance 80.
            float distance = point.y + offset;
            // only visible while the position lies on the path
            if (!(distance < 0.0F) && !(distance > length)) {
                sprite.setVisible(true);
            } else {
                sprite.setVisible(false);
            }
            // PathMeasure pins the distance into 0..length, so an off-path sprite is still placed
            // at an end point; the check above has already hidden it.
            animation.pathMeasure.getPosTan(distance, AnimationType.pathPos, AnimationType.pathTan);
            sprite.setTranslation(AnimationType.pathPos[0], AnimationType.pathPos[1]);
            // Turns the sprite to follow the path: a tangent of (0, 1) gives 90 degrees.
            sprite.rotateZ((float) Math.toDegrees(Math.atan2(AnimationType.pathTan[1], AnimationType.pathTan[0])));
        }
    },
    POSITION_SCALE {
        @Override
        public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {
            sprite.setContentScale(point.x, point.y);
        }
    };

    /**
     * Scratch buffers shared by every PATH call; each call overwrites them before reading, so
     * their contents hold only until the next call.
     */
    private static float[] pathTan = new float[2];
    private static float[] pathPos = new float[2];

    public boolean isPath() {
        return PATH == this;
    }

    public void adjust(TextSprite sprite, PointF point, TextAnimation animation) {

    }
}
