/*
 * Holds the parameters of one text effect: an effect type, a three-component direction, ambient
 * and specular factors, and a blur radius and blur type. It serializes them to pretty-printed JSON
 * with Gson. Instances come from the public constructor or the Builder, and NULL is a shared
 * sentinel recognized by identity.
 */
package com.quavetia.stuckyi.engine.text.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import unnamed.FieldTypeMarker;
import unnamed.JsonExclusionStrategy;
import unnamed.DensityUtils;
import unnamed.JsonSerializable;

public class EffectLayer implements JsonSerializable {
    /**
     * Identity sentinel: a separate instance with equal default values is not NULL for isNull.
     */
    @FieldTypeMarker
    public static EffectLayer NULL = new EffectLayer();
    public EffectType type = EffectType.BLUR;
    /**
     * The Builder assigns a caller's array by reference, so later writes to that array change the
     * layer.
     */
    public float[] direction = { 1f, 1f, 1f };
    public float ambient = 1f;
    public float specular = 1f;
    public float blurRadius = 1f;
    public BlurType blurType = BlurType.OUTER;

    public boolean isNull() {
        return NULL == this;
    }

    public float scaledBlurRadius(TextLayer owner, float maskSize) {
        // maskSize is truncated to whole dp before conversion. The pixel size is then multiplied
        // by blurRadius and divided by the owner's font size, so a larger font gives a smaller
        // result.
        return DensityUtils.dpToPx((int)maskSize) * blurRadius / owner.getFontSize();
    }

    public String toJSON() {
        // Built anew on each call; Gson's default modifier rules skip static fields such as NULL.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .setExclusionStrategies(new JsonExclusionStrategy())
                .create();
        return gson.toJson(this);
    }

    public EffectLayer() {
    }

    private EffectLayer(Builder builder) {
        type = builder.type;
        direction = builder.direction;
        ambient = builder.ambient;
        specular = builder.specular;
        blurRadius = builder.blurRadius;
        blurType = builder.blurType;
    }

    @Override
    public String toString() {
        return type.toString();
    }

    public static final class Builder {
        EffectType type = EffectType.BLUR;
        float[] direction = new float[] {1, 1, 1};
        float ambient = 1;
        float specular = 1;
        float blurRadius = 1;
        BlurType blurType = BlurType.OUTER;

        public Builder() {}

        public Builder ambient(float val) {
            ambient = val;
            return this;
        }

        public Builder blurRadius(float val) {
            blurRadius = val;
            return this;
        }

        public Builder blurType(BlurType val) {
            blurType = val;
            return this;
        }

        public EffectLayer build() {
            return new EffectLayer(this);
        }

        public Builder direction(float[] val) {
            direction = val;
            return this;
        }

        public Builder specular(float val) {
            specular = val;
            return this;
        }

        public Builder type(EffectType val) {
            type = val;
            return this;
        }
    }
}
