/*
 * Classifies how a sticker item is drawn, and each constant carries a render-engine code
 * (kuruValue), a default draw order and face, kuruNode and reusable flags. The predicate methods
 * group constants either by identity or by these fields. needToCommitTexture builds on isKuru,
 * kindfOfDistortion, isPreviewTransform and isSnapShot, and needToBypass is its negation. In the
 * same way isDirResource builds on hasContent and isText, and hasContent in turn builds on isSnow.
 * The enum is serialized through JsonEnumAdapter and can turn itself into a JSON string.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import java.io.Serializable

import unnamed.JsonSerializable

/**
 * Positional arguments fill kuruValue, defaultDrawOrder, face, kuruNode and reusable in that
 * order, so FACE(1, 4, true, true) leaves reusable false; entries that omit kuruValue, such as
 * BUILT_IN, keep -1.
 */
@JsonAdapter(JsonEnumAdapter::class)
@Keep
enum class DrawType(
    val kuruValue: Int = -1,
    val defaultDrawOrder: Int = 0,
    val face: Boolean = false,
    val kuruNode: Boolean = false,
    val reusable: Boolean = false
) : Serializable, JsonSerializable {
    /**
     * Only reusable is set, so kuruValue is -1 and kuruNode is false, and needToBypass returns
     * true.
     */
    NULL(reusable = true),
    /**
     * FACE carries the JsonEnumDefault marker that JsonEnumAdapter reads.
     */
    @JsonEnumDefault
    FACE(1, 4, true, true),
    BACKGROUND(2, 4, kuruNode = true),
    BUILT_IN(face = true, reusable = true),
    FACE_3D(3, 3, true, true),
    FACE_SKIN(4, face = true, kuruNode = true),
    FACE_SKIN_EX(5, face = true, kuruNode = true),
    FACE_SKIN_106_EX(22, face = true, kuruNode = true),
    FACE_DISTORTION(6, 1, true, true),
    PARTICLE(7, 2, kuruNode = true),
    PREVIEW(8, 2, reusable = true),
    /**
     * This entry has no kuruValue (-1) and kuruNode is false, yet it still commits a texture
     * through isPreviewTransform.
     */
    PREVIEW_EX(defaultDrawOrder = 2, reusable = true),
    SCRIPT(9, 2, kuruNode = true),
    FACE_TEXT(10, 4, true, true, true),
    BG_TEXT(11, 4, reusable = true),
    /**
     * All eight SNOW entries share kuruValue 12, so isSnow holds for each of them; SNOW_F, SNOW_D,
     * SNOW_V and SNOW_K also set face.
     */
    SNOW(12, 2, false, true),
    SNOW_B(12, 2, false, true),
    SNOW_P(12, 2, false, true),
    SNOW_T(12, 2, false, true),
    SNOW_F(12, 2, true, true),
    SNOW_D(12, 2, true, true),
    SNOW_V(12, 2, true, true),
    SNOW_K(12, 2, true, true),
    FACE_MASK(13, 4, true, true),
    FACE_MASK_INPUT(20, 4, true, true),
    SEGMENTATION(14, 4, true, true),
    SEGMENTATION_SRC(19, 1, true, true),
    COLOR_LENS(15, 0, true, true),
    WORLD_LENS(16, 3, kuruNode = true),
    AR_3D(17, 3, kuruNode = true),
    MESH_DISTORTION(18, 1, true, true),
    MESH_CONTOUR_DISTORTION(21, 1, true, true),
    UNI_DISTORTION(26, 1, true, true),
    RESOURCE(23, face = true, reusable = true),
    CLEAR_DEPTH(24, face = true, kuruNode = true),
    FACE_PARTICLE(25, 4, true, true),
    FACE_FITTING_3D(27, 0, true, true),
    CAT_FACE(28, 4, true, true),
    CAT_FACE_3D(29, 3, true, true),
    EMPTY(defaultDrawOrder = 3, face = true, kuruNode = true),
    EMPTY_NODE(32, 4, true, true),
    LUT(face = true, kuruNode = true, reusable = true),
    BEGIN_FRAMES(31, 3, true, true),
    DOG_FACE(33, 4, true, true),
    DOG_FACE_3D(34, 3, true, true),
    FACE_CHANGER(36, 3, true, true),
    CAT_FACE_DISTORTION(37, 1, true, true),
    DOG_FACE_DISTORTION(38, 1, true, true),
    FOOT_3D(39, 3, true, true),
    NAIL_3D(40, 3, true, true),
    NONE(41, 4, true, true),
    WRIST_3D(42, 3, true, true),
    /**
     * These three take every default: kuruValue -1, draw order 0 and all flags false, so
     * needToBypass is true for them.
     */
    CAPTION,
    CUSTOM_TEXT_PRESET,
    COLLAGE_TEXT;

    /**
     * Every kuruNode entry except SCRIPT can merge; for example FACE gives true and SCRIPT gives
     * false.
     */
    fun ableToMerge(): Boolean {
        return isKuru() && this != SCRIPT
    }

    /**
     * True for SCRIPT and for the eight entries whose kuruValue is 12.
     */
    fun hasContent(): Boolean {
        return SCRIPT == this || isSnow()
    }

    fun hasSeperateDrawing(): Boolean {
        return isPreviewTransform()
    }

    fun is3DFaceOrColorLens(): Boolean {
        return FACE_3D == this || this == COLOR_LENS
    }

    fun isAR3D(): Boolean {
        return this == AR_3D
    }

    fun isBeginFrames(): Boolean {
        return this == BEGIN_FRAMES
    }

    fun isBgDrawing(): Boolean {
        return BG_TEXT == this
    }

    fun isBgSticker(): Boolean {
        return BACKGROUND == this
    }

    fun isBuiltIn(): Boolean {
        return BUILT_IN == this
    }

    fun isCaption(): Boolean {
        return CAPTION == this
    }

    fun isColorLens(): Boolean {
        return this == COLOR_LENS
    }

    /**
     * For example FACE_TEXT and SNOW_P give true, while FACE gives false.
     */
    fun isDirResource(): Boolean {
        return hasContent() || isText()
    }

    fun isFace(): Boolean {
        return this == FACE
    }

    fun isFace3D(): Boolean {
        return FACE_3D == this
    }

    fun isFaceDistortion(): Boolean {
        return this == FACE_DISTORTION
    }

    fun isFaceMask(): Boolean {
        return this == FACE_MASK
    }

    fun isFaceMaskInput(): Boolean {
        return this == FACE_MASK_INPUT
    }

    /**
     * Reads only the kuruNode flag, not kuruValue, so SNOW entries count but RESOURCE (kuruValue
     * 23) does not.
     */
    fun isKuru(): Boolean {
        return kuruNode
    }

    fun isMeshContourDistortion(): Boolean {
        return this == MESH_CONTOUR_DISTORTION
    }

    fun isMeshDistortion(): Boolean {
        return this == MESH_DISTORTION
    }

    fun isParticle(): Boolean {
        return PARTICLE == this
    }

    fun isPreview(): Boolean {
        return PREVIEW == this
    }

    fun isPreviewTransform(): Boolean {
        return PREVIEW == this || PREVIEW_EX == this
    }

    fun isResource(): Boolean {
        return this == RESOURCE
    }

    fun isResourceConvertable(): Boolean {
        return isKuru() || isResource()
    }

    fun isScript(): Boolean {
        return SCRIPT == this
    }

    fun isSegmentaitonSrc(): Boolean {
        return this == SEGMENTATION_SRC
    }

    fun isSegmentation(): Boolean {
        return this == SEGMENTATION
    }

    /**
     * SNOW_K is counted as skin here and is also a snow entry.
     */
    fun isSkin(): Boolean {
        return FACE_SKIN == this || SNOW_K == this
    }

    fun isSkinEx(): Boolean {
        return FACE_SKIN_EX == this || FACE_SKIN_106_EX == this || FACE_FITTING_3D == this
    }

    fun isSnapShot(): Boolean {
        return this == SEGMENTATION_SRC || this == FACE_MASK_INPUT
    }

    /**
     * Compares codes instead of identity, so any constant whose kuruValue equals SNOW's 12
     * matches.
     */
    fun isSnow(): Boolean {
        return kuruValue == SNOW.kuruValue
    }

    fun isSticker(): Boolean {
        return this == FACE || this == BACKGROUND
    }

    fun isText(): Boolean {
        return FACE_TEXT == this || BG_TEXT == this
    }

    fun isTextPreset(): Boolean {
        return CUSTOM_TEXT_PRESET == this
    }

    fun isUniDistortion(): Boolean {
        return this == UNI_DISTORTION
    }

    fun isWorldLens(): Boolean {
        return this == WORLD_LENS
    }

    /**
     * Covers the four distortion kinds with the codes 6, 18, 21 and 26.
     */
    fun kindfOfDistortion(): Boolean {
        return isFaceDistortion() || isMeshDistortion() || isMeshContourDistortion() || isUniDistortion()
    }

    /**
     * BG_TEXT has kuruNode false and matches no other group, so it bypasses.
     */
    fun needToBypass(): Boolean {
        return !needToCommitTexture()
    }

    /**
     * Among the entries listed, every distortion and snapshot type already has kuruNode set, so
     * PREVIEW and PREVIEW_EX are the only ones that commit through another group.
     */
    fun needToCommitTexture(): Boolean {
        return isKuru() || kindfOfDistortion() || isPreviewTransform() || isSnapShot()
    }

    /**
     * Delegates to the shared JsonSerialization helper.
     */
    override fun toJSON(): String {
        return JsonSerializable.JsonSerialization.toJsonString(this)
    }
}
