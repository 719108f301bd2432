/*
 * Builds placeholder StickerItem objects for built-in distortion effects that belong to a given
 * sticker. Both factories set faceIdx to -1, mark the item as a built-in distortion and attach
 * custom data from the distortion type and extension. They differ in draw type, and only the UNI
 * variant sets resourceName.
 */
package com.quavetia.stuckyi.data.sticker

import com.quavetia.stuckyi.data.api.model.StickerExtension

class StickerItemHelper {

    companion object {
        fun createDummyUniDistortionItem(
            sticker: Sticker,
            appDistortionType: FaceDistortion.FaceDistortionType,
            extension: StickerExtension
        ): StickerItem {
            return StickerItem().apply {
                drawType = DrawType.UNI_DISTORTION
                faceIdx = -1
                isBuiltinDistortion = true
                owner = sticker
                // When getCustomData returns null, customData keeps the value that a new
                // StickerItem starts with.
                getCustomData(appDistortionType, extension)?.let { customData ->
                    this.customData = customData
                }
                // A null JSON path becomes an empty resourceName.
                resourceName = appDistortionType.getUniJsonPath() ?: ""
            }
        }

        fun createDummyFaceDistortionItem(
            sticker: Sticker,
            appDistortionType: FaceDistortion.FaceDistortionType,
            extension: StickerExtension
        ): StickerItem {
            return StickerItem().apply {
                drawType = DrawType.FACE_DISTORTION
                faceIdx = -1
                isBuiltinDistortion = true
                owner = sticker
                // Same optional customData assignment as the UNI variant; resourceName is not set
                // here.
                getCustomData(appDistortionType, extension)?.let { customData ->
                    this.customData = customData
                }
            }
        }
    }
}
