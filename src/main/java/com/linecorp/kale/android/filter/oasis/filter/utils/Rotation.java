package com.linecorp.kale.android.filter.oasis.filter.utils;

/**
 * Texture rotation in quarter turns.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
