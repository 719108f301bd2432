/*
 * Holds a sticker's optional settings as one immutable record. Every field is nullable, so an
 * absent value stays null. Three nested enums classify the AR mode, the content kind and what
 * detection a sticker needs. The record and its enums are Serializable and JsonSerializable, so
 * they can be passed along in either form. hasBuiltInDistortion combines two of the fields into a
 * single yes-or-no answer.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.sticker.FaceDistortion
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
data class StickerExtension(
    val adjustableDistortion: Boolean?,
    val aiSticker: Boolean?,
    val arType: ArType?,
    val badgeType: String?,
    val distortionStrength: Int?,
    val distortionType: FaceDistortion.FaceDistortionType?,
    val hasARItem: Boolean?,
    val hashtag: String?,
    val messageEmotionType: Int?,
    val minAndroidOSVersion: Int?,
    val minIOSOSVersion: String?,
    val missionBtn: String?,
    val missionCompleteUrl: String?,
    val missionHasReward: Boolean?,
    val missionIconUrl: String?,
    val missionId: String?,
    val missionMsg: String?,
    val missionRewardBtn: String?,
    val missionRewardMsg: String?,
    val missionRewardTitle: String?,
    val missionShareMsg: String?,
    val missionTitle: String?,
    val missionUrl: String?,
    val missionUrlExternal: Boolean?,
    val missionUrlShare: String?,
    val randomWeight: Int?,
    val relatedSoundAutoplay: Boolean?,
    val relatedSoundRandom: Boolean?,
    val screenCaptureMode: Boolean?,
    val soundType: String?,
    val stickerContentType: StickerContentType?,
    val text: Boolean?,
    val titleBackgroundColor: String?,
    val titleText: String?,
    val titleTextColor: String?,
    val detectionType: DetectionType?,
    val thumbnailBgColor: String?
) : Serializable, JsonSerializable {

    /**
     * Returns true only when adjustableDistortion is exactly true and distortionType is non-null
     * and not a sticker type; a null adjustableDistortion counts as false.
     */
    fun hasBuiltInDistortion(): Boolean {
        if (adjustableDistortion == true) {
            if (distortionType != null) {
                return !distortionType.isSticker
            }
        }
        return false
    }

    enum class ArType : Serializable, JsonSerializable {
        NONE,
        AR,
        HIDDEN;
    }

    enum class StickerContentType : Serializable, JsonSerializable {
        NORMAL,
        PREMIUM,
        MINI_CAMERA,
        IMAGE_SEG,
        IMAGE_SEG_BACKGROUND,
        IMAGE_SEG_SCRIPT;
    }

    /**
     * 스티커 탐지 타입
     */
    enum class DetectionType(
        val useSenseTime: Boolean = true,
        val hasSeg: Boolean = false,
        val hasFace: Boolean = false
    ) : Serializable, JsonSerializable {
        /**
         * Each constant passes all three flags explicitly, so the constructor defaults never
         * apply; NONE turns off useSenseTime too.
         */
        NONE(false, false, false),
        FACE(true, false, true),
        SEG(true, true, false),
        FACE_SEG(true, true, true),
        DETECT(true, true, true);

        /**
         * True for exactly the constants with hasSeg set, meaning all but NONE and FACE; DETECT
         * counts even though it also sets hasFace.
         */
        val isSegmentation: Boolean
            get() = this == SEG || this == FACE_SEG || this == DETECT
    }
}
