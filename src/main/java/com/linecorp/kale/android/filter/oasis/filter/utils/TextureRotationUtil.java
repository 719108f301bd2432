/*
 * Picks one of four fixed texture-coordinate tables (u, v per vertex, in the quad's vertex order)
 * for a quarter-turn rotation, then mirrors u and/or v to flip it. The chosen table is cloned
 * first, so callers can change the result without altering the shared constants.
 */
package com.linecorp.kale.android.filter.oasis.filter.utils;

/**
 * Texture coordinates for a full-screen quad laid out as OpenGlUtils.CUBE (bottom-left,
 * bottom-right, top-left, top-right), turned and flipped.
 */
public class TextureRotationUtil {
    /**
     * Unturned coordinates, with (0, 0) at the first vertex, bottom-left.
     */
    public static final float[] IMG_TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Equal to IMG_TEXTURE with v mirrored, which is what getRotation(NORMAL, false, true)
     * returns.
     */
    public static final float[] FLIP_TEXTURE = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };
    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            // NORMAL falls through to the unturned table.
            default:
                rotated = IMG_TEXTURE;
                break;
        }
        float[] result = rotated.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                // Each flip mirrors a coordinate around 0.5. For example, with ROTATION_90 and
                // flipHorizontal, the first vertex (1, 0) becomes (0, 0).
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }
}
