package com.quavetia.plugin.media.model.component.impl

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * desc   : 基于媒体信息进行视频裁剪和一些特殊操作，需要跟随视频展示时长和起始位置的轨道实现<br>
 *          如：Decoder
 */
interface MediaBaseTrim {
    /**
     * 处理视频结束时间锚点
     * @param worldEndTimeUs 对应媒体在视频中的结束时间
     */
    fun adjustTrimEndToMedia(media: MediaPlayInfo, worldEndTimeUs: Long);

    /**
     * 处理视频起始时间锚点
     *
     * @param worldEndTimeUs 对应媒体在视频中的结束时间
     */
    fun adjustTrimStartToMedia(
        media: MediaPlayInfo,
        worldEndTimeUs: Long
    )

    /**
     * 更新裁剪结束锚点信息和多媒体位置信息
     * 如：切片或者TrimIn、TrimOut修改，带来的影响
     * @param mediaInOriginalEndTimeUs 锚点对应的多媒体资源结束时间点，从绝对的多媒体结束时间点计算
     * @param mediaOutDurationUs 锚点对应的多媒体资源展示时间
     */
    fun setEndTimeAnchor(
        mediaInOriginalEndTimeUs: Long,
        mediaOutDurationUs: Long
    )

    /**
     * 根据媒体信息更新结束锚点
     */
    fun updateEndTimeAnchor(mediaPlayInfo: MediaPlayInfo)
}
