package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class MotionStickerInfo(
        override var stickerId: Long = -1
) : StickerIdInfo
