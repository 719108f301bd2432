package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import unnamed.TemplateVersion

@Keep
data class VideoEffectContentsIOS(
    val anchor: TemplateAnchorIOS,
    // 효과 코드
    val effectKey: String,
    // 실제 적용되는 텀플릿 컨텐츠 순서
    val order: Int,
    // 하단 레이어 순서
    val renderLayer: Int = VideoEffectRenderLayer.EFFECT.ordinal,
    val property: VideoEffectPropertyModel? = null,
    val anchorSource: ProjectAnchorSourceModelIOS? = null,

    // 객체 고유 값
    val identifier: String,
    val version: Int = TemplateVersion.currentVersion(),

    // 클라이언트 임시 값
    var targetType: VideoEffectObjectType? = null,
    var targetObjectKey: String?
) {
    /**
     * Takes the second underscore-separated part of effectKey, e.g. "fx_42" gives 42. Throws when
     * there is no underscore or that part isn't a number.
     */
    val effectId: Long get() {
        return effectKey.split("_")[1].toLong()
    }
}
