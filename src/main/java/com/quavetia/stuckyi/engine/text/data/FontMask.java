/*
 * Describes how a text layer's glyphs are masked: by a gradient, a single image or an image
 * sequence, with horizontal and vertical stretch modes for images. Stretch modes start as null.
 * They are filled with the class defaults only when setOwner attaches the mask to a TextLayer
 * while an image or sequence type is set; gradient masks keep null. toJSON serializes the instance
 * with Gson, and the Builder sets every field except the owner and the tool path.
 */
package com.quavetia.stuckyi.engine.text.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import unnamed.FieldTypeMarker;
import unnamed.JsonExclusionStrategy;
import unnamed.JsonSerializable;

public class FontMask implements JsonSerializable {
    @FieldTypeMarker
    public static final MaskImageStretchType defaultImageStretchX = MaskImageStretchType.MIRRORED_REPEAT;
    @FieldTypeMarker
    public static final MaskImageStretchType defaultImageStretchY = MaskImageStretchType.FILL_LINE;


    /**
     * IMAGE by default, both here and in the Builder, so a mask with no type set gets image
     * stretch defaults on setOwner.
     */
    public MaskingType maskingType = MaskingType.IMAGE;
    public GradientColor gradient = new GradientColor();

    public String image;

    public int sequenceCount = 0;

    public String imageAbsolutePathForTool = "";

    public MaskImageStretchType imageStretchX = null;
    public MaskImageStretchType imageStretchY = null;

    /**
     * Starts as the TextLayer.NULL sentinel until setOwner runs.
     */
    @FieldTypeMarker
    public TextLayer owner = TextLayer.NULL;

    public boolean isGradientMasking() {
        return maskingType == MaskingType.GRADIENT;
    }

    public boolean isImageMasking() {
        return maskingType == MaskingType.IMAGE;
    }

    public boolean isSequenceImageMasking() {
        return maskingType == MaskingType.SEQUENCE_IMAGE;
    }

    public void setOwner(TextLayer owner) {
        this.owner = owner;
        // Only null values are replaced, so stretch modes set through the Builder survive, and a
        // later setOwner with another owner leaves them unchanged.
        if (isImageMasking() || isSequenceImageMasking()) {
            if (imageStretchX == null) imageStretchX = defaultImageStretchX;
            if (imageStretchY == null) imageStretchY = defaultImageStretchY;
        }
    }

    public String toJSON() {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .setExclusionStrategies(new JsonExclusionStrategy())
                .create();
        return gson.toJson(this);

    }

    public FontMask() {
    }

    /**
     * The gradient object is taken by reference, so two masks built from one Builder share it.
     */
    private FontMask(Builder builder) {
        maskingType = builder.maskingType;
        gradient = builder.gradient;
        image = builder.image;
        sequenceCount = builder.sequenceCount;
        imageStretchX = builder.imageStretchX;
        imageStretchY = builder.imageStretchY;
    }

    public static final class Builder {
        MaskingType maskingType = MaskingType.IMAGE;
        GradientColor gradient = new GradientColor();
        String image;
        int sequenceCount = 0;
        MaskImageStretchType imageStretchX = null;
        MaskImageStretchType imageStretchY = null;

        public Builder() {}

        public FontMask build() {
            return new FontMask(this);
        }

        public Builder gradient(GradientColor val) {
            gradient = val;
            return this;
        }

        public Builder image(String val) {
            image = val;
            return this;
        }

        public Builder imageStretchX(MaskImageStretchType val) {
            imageStretchX = val;
            return this;
        }

        public Builder imageStretchY(MaskImageStretchType val) {
            imageStretchY = val;
            return this;
        }

        public Builder maskingType(MaskingType val) {
            maskingType = val;
            return this;
        }

        public Builder sequenceCount(int val) {
            sequenceCount = val;
            return this;
        }
    }
}
