/*
 * Keeps the state of one SLAM (camera pose tracking) session in an enum singleton: a native frame
 * object made once at construction, the enable flag, touch positions and a BehaviorSubject that
 * publishes whether tracking currently counts as successful. checkSlamResult is what moves that
 * success state. A result that passes isValidResult switches it on and stamps slamStartTime. A NaN
 * or too-large camera depth switches it off. setEnableSlam(false) also publishes false before
 * calling destroySlam, and doSLAM hands back the stored result.
 */
package com.sensetime.stmobileapi;

import com.linecorp.kuru.utils.ProcessingTime;
import com.sensetime.slam.SLAMData;

import io.reactivex.subjects.BehaviorSubject;

public enum SenseTimeSlam {
    INSTANCE;

    static final String TAG = "STSlam";
    /**
     * Value of slamStartTime while tracking is not successful.
     */
    private static final int INVALIDE_TIME = -1;
    /**
     * Track confidence must be strictly greater than this before success is entered.
     */
    private static final int SUCCESS_CONFIDENCE = 40;
    /**
     * Depth limits: success needs translation z above MIN_TRANSLATE_Z, and it is lost only when
     * |z| exceeds MAX_TRANSLATE_Z or z is NaN. A z between the two keeps whatever state is
     * current.
     */
    private static final float MAX_TRANSLATE_Z = 15.0f;
    private static final float MIN_TRANSLATE_Z = 1.0f;
    private static final float MIN_QUAT = 0.0001f;

    public static final float DEFAULT_FOV = 45f;


    public SLAMData.Frame mFrame;


    private IMUReader mIMUReader;

    private long mBaseTime;
    private boolean isInitialized = false;
    private float cameraFovX = 0;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private boolean enableSlam = false;
    public boolean slamStarted = false;
    /**
     * Starts as false, so getValue() has a value before any result arrives.
     */
    public final BehaviorSubject<Boolean> isSlamSuccess = BehaviorSubject.createDefault(false);
    private long nv21YUVDataPtr = 0;
    private long nv21TimeStamp = 0;
    private long nv21BaseTime = 0;
    private byte[] nv21YUVData;
    private boolean nv21YUVDataDirty;
    private boolean frameReady = false;
    private SLAMData.SLAMResult slamResult = null;
    private boolean needRestartSlam = false;
    /**
     * Wall-clock milliseconds when success began, or INVALIDE_TIME.
     */
    public long slamStartTime = INVALIDE_TIME;
    public ProcessingTime procTime = new ProcessingTime();



    float touchX;
    float touchY;
    /**
     * Raised only by resetPosition/touchTap; movePosition updates the coordinates but leaves this
     * flag alone.
     */
    boolean needSetPosition = false;

    // Current camera orientation in degrees (0, 90, 180 or 270)
    private int mCameraOrientation = 90;

    SenseTimeSlam() {
        createNativeFrame();
    }

    private void createNativeFrame() {
        mFrame = new SLAMData.Frame();
        mFrame.image = new SLAMData.Image();
        mFrame.attitude = new SLAMData.Attitude();
    }

    private void copy(double[] dest, double[] src) {
        dest[0] = src[0];
        dest[1] = src[1];
        dest[2] = src[2];
    }

    /**
     * Standard cross product a × b, e.g. (1,0,0) × (0,1,0) gives p = (0·0−0·1, 0·0−1·0, 1·1−0·0) =
     * (0,0,1).
     */
    private double[] cross(double[] a, double[] b) {
        double[] p = new double[3];
        p[0] = a[1] * b[2] - a[2] * b[1];
        p[1] = a[2] * b[0] - a[0] * b[2];
        p[2] = a[0] * b[1] - a[1] * b[0];

        return p;
    }

    private double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * Every condition must hold. For example, quaternion[2]=0.05 and quaternion[3]=0.001 give
     * |0.00005|, which is not above MIN_QUAT, so the result is rejected even with high confidence.
     */
    private boolean isValidResult(SLAMData.SLAMResult result) {
        return result.trackConfidence > SUCCESS_CONFIDENCE
                && result.cameraPara != null
                && !Float.isNaN(result.cameraPara.translation[2])
                && result.cameraPara.translation[2] > MIN_TRANSLATE_Z
                &&
                (Math.abs(result.cameraPara.quaternion[2] * result.cameraPara.quaternion[3]) > MIN_QUAT);

    }

    /**
     * Euclidean norm via dot(v, v), e.g. (3,4,0) gives sqrt(25) = 5.
     */
    private double length(double[] v) {
        return Math.sqrt(dot(v, v));
    }

    /**
     * Scales the vector in place; no new array is made.
     */
    private void scale(double[] v, double s) {
        v[0] *= s;
        v[1] *= s;
        v[2] *= s;
    }

    /**
     * Check slam-result validation and update detect state.
     *
     * @param result native slam-result.
     * @return now slam running state.
     */
    public boolean checkSlamResult(SLAMData.SLAMResult result) {
        // A null result returns false without changing the published state or slamStartTime.
        if (result == null) {
            return false;
        }

        // Only the false-to-true transition stamps slamStartTime, so further valid results keep
        // the first start time.
        if (!isSlamSuccess.getValue() && isValidResult(result)) {
            slamStartTime = System.currentTimeMillis();
            isSlamSuccess.onNext(true);
        }

        // This runs after the gain check in the same call. With confidence 50 and z = 20, the
        // result first passes isValidResult and is published true, then |20| > 15 publishes false
        // and resets slamStartTime, so the call returns false.
        if (result.cameraPara != null &&
                (Float.isNaN(result.cameraPara.translation[2])
                        || Math.abs(result.cameraPara.translation[2]) > MAX_TRANSLATE_Z)) {

            if (isSlamSuccess.getValue()) {
                slamStartTime = INVALIDE_TIME;
                isSlamSuccess.onNext(false);
            }
        }
        return isSlamSuccess.getValue();
    }

    /**
     * Return last slam-result
     *
     * @return last-slam-result
     */
    public SLAMData.SLAMResult doSLAM() {
        return slamResult;
    }

    /**
     * Maps degrees to an index 0–3; any other value falls back to 1, the same as the 90° default.
     */
    public int getCameraOrientation() {
        switch (mCameraOrientation) {
            case 0:
                return 0;
            case 90:
                return 1;
            case 180:
                return 2;
            case 270:
                return 3;
            default:
                return 1;
        }
    }

    public boolean isEnabled() {
        return enableSlam;
    }

    public boolean isSlamRunning() {
        return isSlamSuccess.getValue();
    }

    public void movePosition(float x, float y) {
        this.touchX = x;
        this.touchY = y;
    }

    public void resetPosition(float x, float y) {
        this.needSetPosition = true;

        this.touchX = x;
        this.touchY = y;
    }

    /**
     * Teardown happens only if a session was started; false is published before destroySlam so
     * subscribers see the loss first.
     */
    public void setEnableSlam(boolean enableSlam) {
        this.enableSlam = enableSlam;
        if (!enableSlam && slamStarted) {
            isSlamSuccess.onNext(false);
            destroySlam();
        }
    }

    public void touchMove(float x, float y) {
        this.movePosition(x, y);
    }

    public void touchTap(float x, float y) {
        this.resetPosition(x, y);
    }

    /**
     * Millisecond difference converted to seconds, e.g. 1500 and 500 give 1.0.
     */
    private double adjustTime(double currentTime, double baseTime) {
        return (currentTime - baseTime) * 0.001; // second
    }

    private void initSlam() {}

    public void destroySlam() {}

    public void prepareSlam(float fov, long timeStamp, int width, int height, int orientation) {}

    public void setSlamPosition(float previewWidth, float previewHeight) {}

    public void startSensors() {}

    public void stopSensors() {}

    public void updateFrame(float fovX, long timeStamp, int imageWidth, int imageHeight, int orientation) {}

}
