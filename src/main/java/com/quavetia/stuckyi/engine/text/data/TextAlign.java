package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

/**
 * How lines of text are aligned; NULL when the style sets none. Alignment is horizontal only:
 * text is always centred vertically (the styles set it with Gravity.CENTER_VERTICAL).
 */
public enum TextAlign {
    NULL,
    LEFT,
    CENTER,
    RIGHT,
    ;

    public boolean isNull() {
        return this == NULL;
    }

    /**
     * The point where aligned text starts, given the range its start may take: from left to right
     * on x and from top to bottom on y. LEFT takes left, RIGHT takes right, CENTER (and NULL) the
     * middle; y is always the middle. For example, left 20 and right 120 give x = 20 for LEFT, 120
     * for RIGHT and 70 for CENTER.
     */
    public PointF getPoint(float left, float right, float top, float bottom) {
        final float y = (top + bottom) / 2;
        switch (this) {
            case LEFT:
                return new PointF(left, y);
            case RIGHT:
                return new PointF(right, y);
            default:
                return new PointF((left + right) / 2, y);
        }
    }

    /**
     * For text drawn into an area enlarged by marginX on the left and right and marginY on the top
     * and bottom: x and y are the point placed for the unenlarged area, in the enlarged area's
     * coordinates. The result keeps the alignment to the enlarged area: LEFT text moves left by
     * marginX, RIGHT text right by marginX, centred text stays. Vertically the text is centred, so
     * y stays.
     */
    public PointF getOriPoint(float x, float marginX, float y, float marginY) {
        switch (this) {
            case LEFT:
                return new PointF(x - marginX, y);
            case RIGHT:
                return new PointF(x + marginX, y);
            default:
                return new PointF(x, y);
        }
    }
}
