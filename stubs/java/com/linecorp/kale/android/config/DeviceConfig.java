package com.linecorp.kale.android.config;

/**
 * Stand-in for the Kuru engine's device settings object (the native engine is not available):
 * the one field the app sets before handing it to the engine.
 */
public class DeviceConfig {
    public String sensetimeLicensePath = "";
}
