/*
 * Describes a project template as an immutable tree: the template holds clips, transitions and
 * decorations, each clip carries a transform and a background, and each decoration lists its
 * anchors. Modes, speeds and types are stored as raw Int or Float codes, and the nested enums map
 * those codes and offer checks that compare a raw code with one constant. Every class in the tree
 * implements Serializable, so a field of a non-serializable type would break Java serialization of
 * the whole template.
 */
package com.quavetia.stuckyi.data.template

import androidx.annotation.Keep
import unnamed.JsonSerializable
import java.io.Serializable

@Keep
data class ProjectTemplate(
    val templateId: Long,
    val name: String,
    val modifiedData: Long,
    val ratio: Double,
    val clipCirculationStrategy: Int,
    val clips: List<Clip>,
    val transitions: List<Transition>,
    val decorations: List<Decoration>
) : Serializable, JsonSerializable {

    @Keep
    data class Clip(
        val id: Long,
        val playSpeed: Float,
        val transform: Transform,
        val background: Background
    ) : Serializable, JsonSerializable {

    }

    @Keep
    data class Transform(
        val fillMode: Int,
        val translationX: Float,
        val translationY: Float,
        val scale: Float,
        val rotation: Float,
        val flip: Int
    ) : Serializable, JsonSerializable {

    }

    @Keep
    data class Background(
        val type: Int,
        val value: String
    ) : Serializable, JsonSerializable {

    }

    @Keep
    data class Transition(
        val srcClipId: Long,
        val dstClipId: Long,
        val type: Int,
        val durationRatio: Float
    ) : Serializable, JsonSerializable {

    }

    @Keep
    data class Decoration(
        val id: Long,
        val type: Int,
        val stickerId: Long,
        val clipAnchors: List<ClipAnchor>
    ) : Serializable, JsonSerializable {

    }

    @Keep
    data class ClipAnchor(
        val clipId: Long,
        val durationRatio: Float,
        val offsetRatio: Float
    ) : Serializable, JsonSerializable {

    }

    /**
     * The companion checks return false for any code that does not match, so isFit(2) is false and
     * isCrop(2) is true.
     */
    enum class FillMode(private val value: Int) {
        NONE(0),
        FIT(1),
        CROP(2);

        fun getValue() : Int {
            return value
        }

        companion object {
            fun isFit(value: Int): Boolean {
                return FIT.getValue() == value
            }
            fun isCrop(value: Int): Boolean {
                return CROP.getValue() == value
            }
        }
    }

    /**
     * Checks use exact Float equality, so isFFx1_5(1.5f) is true but a computed 1.4999f is not;
     * NON_SLEEP and NORMAL share 1f and have no check.
     */
    enum class PlaySpeed(private val value: Float) {
        NON_SLEEP(1f),
        NORMAL(1f),
        FFx1_5(1.5f),
        FFx2(2f),
        FFx4(4f),
        FWx_75(0.75f),
        FWx_5(0.5f),
        FWx_25(0.25f);

        fun getValue() : Float {
            return value
        }

        companion object {
            fun isFFx1_5(value: Float): Boolean {
                return FFx1_5.getValue() == value
            }
            fun isFFx2(value: Float): Boolean {
                return FFx2.getValue() == value
            }
            fun isFFx4(value: Float): Boolean {
                return FFx4.getValue() == value
            }
            fun isFWx_75(value: Float): Boolean {
                return FWx_75.getValue() == value
            }
            fun isFWx_5(value: Float): Boolean {
                return FWx_5.getValue() == value
            }
            fun isFWx_25(value: Float): Boolean {
                return FWx_25.getValue() == value
            }
        }
    }

    /**
     * Has no companion checks, so callers compare Transform.flip with getValue() themselves.
     */
    enum class FlipMode(private val value: Int) {
        NONE(0),
        HORIZONTAL(1),
        VERTICAL(2);

        fun getValue() : Int {
            return value
        }
    }

    /**
     * isBlur(1) and isColor(2) are true, while 0 or an unknown code fails both checks.
     */
    enum class BackgroundType2(private val value: Int) {
        NONE(0),
        BLUR(1),
        COLOR(2);

        fun getValue() : Int {
            return value
        }

        companion object {
            fun isBlur(value: Int): Boolean {
                return BLUR.getValue() == value
            }
            fun isColor(value: Int): Boolean {
                return COLOR.getValue() == value
            }
        }
    }
}
