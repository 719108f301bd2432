package com.quavetia.stuckyi.engine.text.data;

/**
 * The kinds of layer in a text style.
 */
public enum LayerType {
    TEXT,
    IMAGE,
    ;

    public boolean isText() {
        return this == TEXT;
    }
}
