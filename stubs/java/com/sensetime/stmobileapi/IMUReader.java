package com.sensetime.stmobileapi;

/**
 * Stand-in for the SenseTime SDK's motion-sensor reader (the SDK is not available). The app only
 * holds a reference to one.
 */
public class IMUReader {
}
