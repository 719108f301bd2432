package com.quavetia.stuckyi.presentation.loader

import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel

/**
 * VideoItem을 래핑하여 UI 상태를 관리하는 클래스
 */
class VideoViewItem(
    val data: VideoItem
) {
    /**
     * The key is the Int hash of the type name joined with the id, widened to Long. For example, a
     * type name "A" with id 12 hashes "A12". It stays within the Int range, so two items can share
     * a key.
     */
    val key: Long = (data.type.name + data.id).hashCode().toLong()
    var selected: Boolean = false
    /**
     * -1 means the item has no selection index, and reset restores it.
     */
    var index: Int = -1
    var state: ViewState? = null

    /**
     * 아이템 선택 상태 초기화
     */
    fun reset() {
        selected = false
        index = -1
    }

    /**
     * Equality and hashCode depend only on data. The selected, index and state fields never affect
     * comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoViewItem) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "VideoViewItem(data=$data)"
    }

    /**
     * 비디오 로더 화면의 항목 상태를 정의하는 sealed 클래스
     */
    sealed class ViewState {

        object IdleState : ViewState()

        object HiddenState : ViewState()

        object LoadingState : ViewState()
        object EndedState : ViewState()

        /**
         * 텍스트 메시지를 표시하는 상태
         * @param text 표시할 텍스트 메시지
         */
        class TextState(
            val text: String
        ) : ViewState()

        /**
         * 배너를 표시하는 상태
         * @param bannerInfo 배너 정보 객체
         */
        class BannerState(
            val bannerInfo: MediaPickerViewModel.TopBannerInfo
        ) : ViewState()
    }

    /**
     * These are shared single instances. Their mutable selected, index and state fields are shared
     * by every list that holds them.
     */
    companion object {
        val firstItem = VideoViewItem(VideoItem.createImageItem(id = VideoItem.blankId))
        val middleItem = VideoViewItem(VideoItem.createImageItem(id = VideoItem.cutoutId))
        val lastItem = VideoViewItem(VideoItem.createImageItem(id = VideoItem.bannerId))

        /** A new banner row (it takes the banner id); the caller sets its state. */
        fun create(): VideoViewItem = VideoViewItem(VideoItem.createImageItem(id = VideoItem.bannerId))
    }
}
