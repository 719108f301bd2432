package com.quavetia.stuckyi.engine.text.data;

/**
 * The effects a text layer can carry.
 */
public enum EffectType {
    BLUR,
    EMBOSSING,
}
