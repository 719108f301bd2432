package com.sensetime.slam;

/**
 * Stand-in for the SenseTime SLAM SDK's data holders (the native SDK is not available): the
 * fields the app's SenseTimeSlam and the Kuru engine wrapper read and write, no tracking.
 */
public class SLAMData {

    public static class Image {
    }

    public static class Attitude {
    }

    public static class IMU {
    }

    public static class Frame {
        public Image image;
        public Attitude attitude;
    }

    public static class CameraPara {
        public float[] translation = new float[3];
        public float[] quaternion = new float[4];
    }

    public static class SLAMResult {
        public float trackConfidence;
        public CameraPara cameraPara;
    }
}
