package com.linecorp.kale.android.filter.oasis.filter.utils;

/**
 * The one value of a signal that carries no data.
 */
public enum VoidType {
    I
}
