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
                setDrawType(DrawType.UNI_DISTORTION)
                setFaceIdx(-1)
                setBuiltinDistortion(true)
                setOwner(sticker)
                // Custom data is only set when one exists for this type and extension.
                getCustomData(appDistortionType, extension)?.let { customData ->
                    setCustomData(customData)
                }
                // No uni JSON path for the type leaves an empty resource name.
                setResourceName(appDistortionType.getUniJsonPath() ?: "")
            }
        }

        /**
         * Same as the uni item, except the draw type, and no resource name is set.
         */
        fun createDummyFaceDistortionItem(
            sticker: Sticker,
            appDistortionType: FaceDistortion.FaceDistortionType,
            extension: StickerExtension
        ): StickerItem {
            return StickerItem().apply {
                setDrawType(DrawType.FACE_DISTORTION)
                setFaceIdx(-1)
                setBuiltinDistortion(true)
                setOwner(sticker)
                getCustomData(appDistortionType, extension)?.let { customData ->
                    setCustomData(customData)
                }
            }
        }
    }
}
