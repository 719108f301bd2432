package com.linecorp.kuru.attribute;

/**
 * Something holding engine or player resources that its owner frees.
 */
public interface Releasable {
    void release();
}
