/*
 * Per-face tracking record: landmark arrays from a 66-point and a 106-point shape set, pose
 * values, blend shape coefficients, and measurements derived from them. A caller fills the arrays
 * and marks the face valid with setIsValid before calling buildFace. buildFace reads the center
 * and scale from ulseePose, measures 3D landmark distances for each FaceLocationType slot in
 * positions, and produces normalizedFaceRect. getCenterFace, getHeadSize, compareTo and isSimilar
 * read those positions, so they reflect the last buildFace call. An invalid face ranks smallest in
 * compareTo and gets Integer.MAX_VALUE from getEffectiveId.
 */
package com.quavetia.stuckyi.data.sticker;

import android.graphics.PointF;
import android.graphics.RectF;

import com.linecorp.kale.android.filter.oasis.filter.utils.Vector3;
import com.linecorp.kuru.KuruEngineWrapper;
import com.linecorp.kuru.impl.HumanModel;
import com.linecorp.kuru.utils.ArrayUtil;
import com.quavetia.stuckyi.common.component.util.TagLogger;

import java.util.Locale;

import unnamed.DensityUtils;

public class FaceData implements Comparable<FaceData> {
    /**
     * Square spanning -1 to 1 on both axes; checkContains tests the center face's bounds against
     * it.
     */
    private static RectF FACE_RECT = new RectF(-1, -1, 1, 1);

    public static final TagLogger LOG = new TagLogger("FaceData");

    public static final int POINT_2D                         = 2;
    public static final int POINT_3D                         = 3;
    public static final int POSE_SIZE                        = 6;

    public static final int SHAPE_SIZE                       = 66;

    public static final int SHAPE_SIZE_2D                    = SHAPE_SIZE * POINT_2D;
    public static final int SENSETIME_SHAPE_SIZE             = 53 * 2;
    public static final int SENSETIME_SHAPE_SIZE_2D          = 106 * 2;

    public static final int SENSETIME_EXTRA_SHAPE_SIZE       = 67 * POINT_2D; // 134
    public static final int SENSETIME_EXTRA_SHAPE_SIZE_2D    = 134 * POINT_2D; // 268
    public static final int SENSETIME_EYEBALL_SHAPE_SIZE_2D  = 76;
    public static final int SENSETIME_EYEBALL_CENTER_SIZE_2D = 2 * 2;

    public static final int SHAPE_SIZE_3D = SHAPE_SIZE * POINT_3D;

    public static float[] NULL_FLOAT_ARRAY = new float[0];
    public static int INVALID_FACE_ID = -1;
    public static final int BLEND_SHAPE_FEATURE_SIZE = 51;
    public static final int EYE_CONTOUR_POINTS_SIZE  = 19 * 2;

    public static final int[] faceFlipIdx = {
            26, 17, 25, 18, 24, 19, 23, 20, 22, 21,
            42, 39, 43, 38, 44, 37, 45, 36, 46, 41, 47, 40,
            34, 32, 35, 31,
            52, 50, 53, 49, 54, 48, 55, 59, 56, 58, 62, 60, 63, 65,
            9, 7, 10, 6, 11, 5, 12, 4, 13, 3, 14, 2, 15, 1, 16, 0
    };

    /**
     * Averages size points whose landmark numbers sit in indices[start..start+size); each number
     * is doubled to reach its x in the interleaved x,y array. A size of zero divides by zero and
     * yields NaN coordinates.
     */
    public static void buildCenter (PointF dst, float[] src, int[] indices, int start, int size) {
        float sumX = 0, sumY = 0;

        for (int sgsum = 0; sgsum < size; ++sgsum) {
            final int index = indices[start+sgsum] * 2;
            sumX += src[index];
            sumY += src[index +1];
        }

        dst.set(sumX/size, sumY/size);
    }

    public int id;
    public final HumanModel owner;
    public boolean isMale = false;

    public float[] ulseeShape = new float[SHAPE_SIZE_2D];
    public float[] ulseeShape3d = new float[SHAPE_SIZE_3D];
    @Deprecated
    public float[] ulseeShapePortrait = new float[SHAPE_SIZE_2D];
    public float[] ulseePose = new float[POSE_SIZE];
    public float[] blendShapeCoefficients = new float[51];
    public float[] ulseePoseEx = new float[POSE_SIZE];
    public float pitch, yaw, roll,
        relativePitch, relativeYaw, relativeRoll,
        compensatedPitch, compensatedYaw,
        legacyRoll;

    public float eyeDist;

    public boolean isValid = false;

    public boolean mouthClosed;

    public RectF normalizedFaceRect = new RectF();
    public PointF faceCenter = new PointF();

    public float faceScale = 1;
    public float faceY = 0;

    public float[] sensetimeShape = new float[SENSETIME_SHAPE_SIZE_2D];
    public float[] sensetimeVertexShape = new float[SENSETIME_SHAPE_SIZE_2D];
    public float[] sensetimeInvertFlippedVertexShape = new float[SENSETIME_SHAPE_SIZE_2D];

    public float[] sensetimeExtraShape = new float[SENSETIME_EXTRA_SHAPE_SIZE_2D];
    public float[] sensetimeExtraVertexShape = new float[SENSETIME_EXTRA_SHAPE_SIZE_2D];

    public float[] sensetimeEyeballContourVertexShape = new float[SENSETIME_EYEBALL_SHAPE_SIZE_2D];
    public float[] sensetimeEyeballCenterShape = new float[SENSETIME_EYEBALL_CENTER_SIZE_2D];

    public RectF leftIris = new RectF(), rightIris = new RectF();
    public float leftIrisScore = 1, rightIrisScore = 1;

    public RectF faceRect = new RectF(), vertexFaceRect = new RectF();
    public float sizeRatio = 1;
    public float[] ulseeVertexShape = new float[SHAPE_SIZE_2D]; // used from build face

    /**
     * Slot in positions returned by getCenterFace.
     */
    final static int faceIdx = FaceLocationType.FACE_CENTER.ordinal();
    private static final int TRACK_MAX = 2;
    /**
     * One FacePosition per tracked location, indexed by FaceLocationType ordinal; buildFace fills
     * only the first TRACK_MAX (two) location types.
     */
    public FacePosition[] positions = ArrayUtil.buildArray(FacePosition.class, TRACK_MAX);

    private long presentationTime;

    public int displayOrder;
    public long faceAction;
    public int trackId;

    /**
     * Static, so changing it alters isSimilar for every face.
     */
    public static float similarFactor = 1.9f;

    public FaceData(HumanModel owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    public void buildFace (int basisW, int basisH) {
        if(isValid) {
            buildPoints();

            // Pose slots 4, 3 and 5 supply the x, y and scale used for faceCenter and faceScale.
            faceCenter.x = this.ulseePose[4];
            faceCenter.y = this.ulseePose[3];
            faceScale = this.ulseePose[5];

            float verticalScale = 1f;

            for (int v1 = 0; v1 < SHAPE_SIZE_2D / 2; v1++) {
                this.ulseeShape3d[v1 * 3] /= 1.0f;
            }

            // For each of the first two location types, radius is faceScale times the type's
            // scaled 3D landmark distance, divided by basisH. The center is the midpoint of the
            // type's two 2D landmarks in ulseeVertexShape.
            for (int t = 0; t < 2; ++t) {
                FaceLocationType FACELOCATION = FaceLocationType.values()[t];

                FacePosition position = positions[FACELOCATION.ordinal()];
                float dist = getDistance(FACELOCATION, StickerItem.Companion.getNULL());
                float radius = faceScale * dist;
                position.radius = radius / basisH;
                position.buildCenter(ulseeVertexShape, FACELOCATION.getP1(), FACELOCATION.getP2());

                if(FACELOCATION.isFace()) {
                    // faceY is the 3D distance from landmark 27 to 29, divided by the location's
                    // own measured distance.
                    this.faceY = (getDistance(ulseeShape3d, 27 * 3, 29 * 3)) / dist / verticalScale;
                }
            }

            FacePosition position = getCenterFace();
            // Worked rect: center (0,0), radius 0.4, basisW 720 and basisH 1280 give the mapped
            // center (0.5,0.5), a half width of 0.4/1.778/2 = 0.1125 and a half height of 0.2.
            // normalizedFaceRect is then (0.3875, 0.3, 0.6125, 0.7).
            float r = position.radius/((float)basisH/basisW)/2f; // for aspect ratio
            float v = position.radius/2f;
            // map the center from [-1, 1] to [0, 1]
            PointF temp = new PointF(position.center.x, position.center.y);
            temp.offset(1, 1);
            temp.set(temp.x/2, temp.y/2);
            normalizedFaceRect.set(temp.x - r, temp.y - v, temp.x + r, temp.y + v);
        }
        else {
            // An invalid face only clears its action value; its previous positions and rect stay
            // as they were.
            faceAction = 0L;
        }
    }

    public void buildPoints(){
    }

    private void buildPoseEx (PointF poseExpression) {
        // Divides the pose scale by poseExpression.y; a zero y gives an infinite or NaN value.
        this.ulseePoseEx[5] = this.ulseePose[5] / poseExpression.y;
    }

    /**
     * Grows a zero-size rect at the center face by half its radius in each direction and checks
     * that it lies fully inside FACE_RECT.
     */
    private boolean checkContains () {
        RectF r0 = new RectF();
        FacePosition position = getCenterFace();
        r0.set(position.center.x, position.center.y, position.center.x, position.center.y);
        r0.inset(-position.radius * .5f, -position.radius * .5f);
        return FACE_RECT.contains(r0);
    }

    /**
     * p1 and p2 are offsets of the x in two x,y,z triples, so callers pass a landmark number times
     * 3; for example, 27*3 and 29*3 measure landmark 27 to landmark 29.
     */
    public static float getDistance (float[] p, int p1, int p2) {
        return DensityUtils.getDistance3D(p[p1], p[p1+1], p[p1+2], p[p2], p[p2 + 1],p[p2+2]);
    }

    /**
     * Swaps two single floats, not whole points.
     */
    public static void swapPt (float[] p, int p1, int p2) {
        float temp = p[p1];
        p[p1] = p[p2];
        p[p2] = temp;
    }

    /**
     * Two faces are similar when both are valid and their centers are closer than
     * |radius*similarFactor - other radius|; radii 0.2 and 0.1 give a threshold of |0.38-0.1| =
     * 0.28. The factor scales only this face's radius, so a.isSimilar(b) can differ from
     * b.isSimilar(a).
     */
    public boolean isSimilar (FaceData rc) {
        if(rc.isValid && isValid) {
            FacePosition f = getCenterFace();
            FacePosition rf = rc.getCenterFace();

            boolean b = DensityUtils.getDistance(f.center, rf.center)
                    < Math.abs(f.radius*similarFactor-rf.radius);

            if(b) {
                LOG.log("=== similar");
                return true;
            }
        }

        return false;
    }

    public FacePosition getCenterFace(){
        return positions[faceIdx];
    }

    public boolean isActivated (BeginTrigger trigger) {
        return trigger.isActivated(this);
    }

    public void resetTime() {
        faceAction = 0L;
    }

    /**
     * Invalid faces report Integer.MAX_VALUE, which is no smaller than any valid id.
     */
    public int getEffectiveId() { return isValid?id:Integer.MAX_VALUE; }

    public void setIsValid (boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * Returns -1 when the owner has no engine wrapper; otherwise asks the engine for the start
     * time of this face id and trigger.
     */
    public long getStartTime (TriggerType type) {
        KuruEngineWrapper kuruEngineWrapper = owner.getKuruEngineWrapper();
        if (null == kuruEngineWrapper)
            return -1;

        return kuruEngineWrapper.getStartTime(id, type.getKuruValue());
    }

    public float getDistance (FaceLocationType type, StickerItem item) {
        // The type's point numbers are turned into 3D offsets, and the distance is multiplied by
        // the type's scale; item is not read.
        return getDistance(this.ulseeShape3d, type.getP3() * POINT_3D, type.getP4() * POINT_3D) * type.getScale();
    }

    /**
     * The first half of indices and the second half each give a 3D centroid, and the result is the
     * distance between the two. With an odd length the last index is skipped; five indices use 0-1
     * and 2-3.
     */
    public float getDistance (int[] indices) {
        int partitionSize = (int)(indices.length/2);
        return Vector3.buildCenter(this.ulseeShape3d, indices, 0, partitionSize).getDistance(
                Vector3.buildCenter(this.ulseeShape3d, indices, partitionSize, partitionSize)
        );
    }

    public PointF getVertexCenter () {
        PointF point = new PointF();
        // The 212 floats hold 106 x,y points, and the result is their mean.
        int surfaceSize = SENSETIME_SHAPE_SIZE_2D / POINT_2D;
        for (int t = 0; t < surfaceSize; ++t) {
            point.x += sensetimeVertexShape[POINT_2D *t];
            point.y += sensetimeVertexShape[POINT_2D *t + 1];
        }

        point.x /= surfaceSize;
        point.y /= surfaceSize;

        return point;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "id : %d, isValid : %s, disp : %d, face : %s", id, isValid, displayOrder, getCenterFace());
    }

    @Override
    public int compareTo(FaceData o) {
        // Orders by ascending head size, so invalid faces, whose size is 0, sort first.
        return getHeadSize() - o.getHeadSize();
    }

    public int getHeadSize() {
        // Radius is scaled by 1000 and truncated, so 0.2345 gives 234; an invalid face gives 0.
        return (int) (1000*getCenterFace().radius) * (isValid?1:0);
    }

    public enum Index {
        L_EYE_TOP(38),
        L_EYE_BOTTOM(40),
        R_EYE_TOP(43),
        R_EYE_BOTTOM(47),
        L_EYE_OUT(36),
        L_EYE_IN(39),
        R_EYE_OUT(45),

        CENTER(29),
        LEFT_NOSE_1(31),
        LEFT_NOSE_2(32),
        RIGHT_NOSE_1(34),
        RIGHT_NOSE_2(35),

        INNER_LT_MOUTH(60),
        INNER_RT_MOUTH(62),
        INNER_CT_MOUTH(61),
        INNER_CB_MOUTH(64);

        /**
         * Offsets of the landmark's x in the 2D and 3D arrays; CENTER (29) gives 58 and 87.
         */
        public final int idx2, idx3;

        Index(int index) {
            this.idx2 = index * POINT_2D;// 2D
            this.idx3 = index * POINT_3D;// 3D
        }
    }

    public static class FacePosition {
        public PointF center = new PointF();
        public float radius;

        public FacePosition() {
            this.radius = .0f;
        }

        /**
         * Sets center to the midpoint of landmarks p1 and p2 in an interleaved x,y array and
         * leaves radius unchanged.
         */
        public void buildCenter (float[] points, int p1, int p2) {
            float x0 = points[p1 * 2];
            float y0 = points[p1 * 2 + 1];
            float x1 = points[p2 * 2];
            float y1 = points[p2 * 2 + 1];
            center.set((x0 + x1) / 2f, (y0 + y1) / 2f);
        }

        public void buildCenter(float p[], int[] indexes){
            FaceData.buildCenter(center, p, indexes, 0, indexes.length);
        }

        public int getDistance (FacePosition p) {
            // Center distance scaled by 1000 and truncated to an int.
            return (int) (1000 * DensityUtils.getDistance(center, p.center));
        }

        public void set (FacePosition p) {
            center.set(p.center);
            radius = p.radius;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "c%.2f,%.2f, r%.2f", center.x, center.y, radius);
        }
    }
}
