/*
 * Names landmark positions on a tracked face and turns them into points read from
 * FaceData.ulseeVertexShape, an array of interleaved x,y values. Each constant records one or two
 * landmark numbers, and with two the point is their midpoint. A constant declared with a pair
 * makes its partner point back to it, and get then reads the partner's landmarks, so the left and
 * right members of each pair swap sides. Names map to constants through a lowercased,
 * underscore-free lookup.
 */
package com.quavetia.stuckyi.data.sticker;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Locale;

public enum FaceAnchorType {
    NULL(new Builder()),

    MOUTH(new Builder().p1(0)) {
        @Override
        public PointF get(FaceData faceData) {
            // Slots 102/103 and 114/115 are the x,y of landmarks 51 and 57, so this is the
            // midpoint of the TOP_MOUTH and BOTTOM_MOUTH points.
            float x = (faceData.ulseeVertexShape[102] + faceData.ulseeVertexShape[114]) * 0.5f;
            float y = (faceData.ulseeVertexShape[103] + faceData.ulseeVertexShape[115]) * 0.5f;
            return new PointF(x, y);
        }
    },
    NOSE(new Builder().p1(30)),
    JAW(new Builder().p1(8)),
    CENTER_OF_EYES(new Builder().p1(27)),

    TOP_MOUTH(new Builder().p1(51)),
    BOTTOM_MOUTH(new Builder().p1(57)),

    LEFT_EYE(new Builder().p1(36).p2(39)),
    RIGHT_EYE(new Builder().p1(45).p2(42).pair(LEFT_EYE)),

    LEFT_NOSTRIL(new Builder().p1(31)),
    RIGHT_NOSTRIL(new Builder().p1(35).pair(LEFT_NOSTRIL)),

    LEFT_EAR(new Builder().p1(0)),
    RIGHT_EAR(new Builder().p1(16).pair(LEFT_EAR)),
    LEFT_JAW(new Builder().p1(6)),
    RIGHT_JAW(new Builder().p1(10).pair(LEFT_JAW)),
    LEFT_CHEEK(new Builder().p1(3)),
    RIGHT_CHEEK(new Builder().p1(13).pair(LEFT_CHEEK));

    public static final class Builder {
        private int p1;
        private int p2;
        public int value;
        public FaceAnchorType pair;

        /**
         * Setting p1 also sets p2 to the same number, so a single-landmark anchor has idx == idx2
         * and reads one point; a later p2 call turns it into a midpoint.
         */
        public Builder p1 (int p1) {
            this.p1 = p1;
            p2(p1);
            return this;
        }

        public Builder p2 (int p2) {
            this.p2 = p2;
            return this;
        }

        public Builder pair(FaceAnchorType pair) {
            this.pair = pair;
            return this;
        }
    }

    public int idx, idx2 = -1;
    public FaceAnchorType pair;

    private FaceAnchorType (Builder builder) {
        this.idx = builder.p1;
        this.idx2 = builder.p2;

        this.pair = builder.pair;

        // pairing is symmetric: the partner points back to this anchor
        if (this.pair != null) {
            this.pair.pair = this;
        }
    }

    private PointF getDirect (FaceData faceData) {
        float a = faceData.ulseeVertexShape[idx * 2];
        float b = faceData.ulseeVertexShape[idx * 2 + 1];

        if (idx == idx2) {
            return new PointF(a, b);
        } else {
            float c = faceData.ulseeVertexShape[idx2 * 2];
            float d = faceData.ulseeVertexShape[idx2 * 2 + 1];
            return new PointF((a + c) / 2f, (b + d) / 2f);
        }
    }

    public PointF get (FaceData faceData) {
        // Example: RIGHT_EYE's constructor made RIGHT_EYE the pair of LEFT_EYE, so LEFT_EYE.get
        // averages landmarks 45 and 42, while RIGHT_EYE.get averages 36 and 39.
        return pair != null?pair.getDirect(faceData):getDirect(faceData);
    }

    public boolean isNull () { return NULL == this; }

    static HashMap<String, FaceAnchorType> map = new HashMap<>();
    static {
        for (FaceAnchorType type : values()) {
            String name = type.toString().toLowerCase(Locale.US).replaceAll("_","");
            map.put(name, type);
        }
    }

    public static FaceAnchorType get(String name) {
        // Only case is normalised here, and the keys were stored without underscores, so
        // "centerofeyes" matches while "center_of_eyes" falls back to CENTER_OF_EYES, like any
        // unknown name.
        name = name.toLowerCase(Locale.US);
        FaceAnchorType anchorType = map.get(name);
        if (null == anchorType) {
            anchorType = FaceAnchorType.CENTER_OF_EYES;
        }

        return anchorType;
    }
}
