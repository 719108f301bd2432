package com.linecorp.kuru.utils;

/**
 * Processing-time record of a tracker; nothing reads it yet.
 */
public class ProcessingTime {
}
