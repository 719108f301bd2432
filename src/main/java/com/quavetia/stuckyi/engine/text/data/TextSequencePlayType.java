package com.quavetia.stuckyi.engine.text.data;

/**
 * How a text's frame sequence plays.
 */
public enum TextSequencePlayType {
    REPEAT_FRAME,
}
