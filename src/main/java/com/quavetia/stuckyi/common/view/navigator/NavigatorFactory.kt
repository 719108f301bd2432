/*
 * Chooses a navigator subclass for each editor menu. Each navigator gets a new
 * MediaPlayerNavigator that wraps the editor view model. TimelineNavigator3 instances
 * (DefaultNavigator is one) also get two listeners. A throttled time listener forwards playhead
 * times to the view model's positionEvents, and a scale listener writes pinch results into
 * usPerPx.
 */
package com.quavetia.stuckyi.common.view.navigator

import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2

class NavigatorFactory {

    companion object {
        fun create(editorMenuType: EditorMenuType, view: VideoNavigatorView, mediaViewModel: EditorViewModel2
        ): BaseNavigator {
            // A new adapter per call, so navigators created by separate calls do not share one.
            val adapter = MediaPlayerNavigator(mediaViewModel)
            // Trim-style menus get VideoTrimNavigator with MEDIA_TRIM as sub-menu, most others get
            // TimelineNavigator, and any unlisted menu gets DefaultNavigator.
            val navigator: BaseNavigator =  when (editorMenuType) {
                EditorMenuType.MEDIA_SPEED -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.MEDIA_TRIM -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                EditorMenuType.EFFECT -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.RATIO -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.CANVAS_ROTATE -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.CANVAS_BACKGROUND -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.CANVAS_SCALE -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.TEMPLATE -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.FILTER -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.MEDIA_MASK -> TimelineNavigator(view, editorMenuType, adapter)
                // CUSTOM_FILTER and COVER fall through to the same branch.
                EditorMenuType.CUSTOM_FILTER,
                EditorMenuType.COVER -> TimelineNavigator(view, editorMenuType, adapter)
                EditorMenuType.MOSAIC -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                EditorMenuType.TEXT -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                EditorMenuType.SOUND -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                EditorMenuType.PIP -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                EditorMenuType.AUTO_CAPTION -> TimelineNavigatorDrawer(view, editorMenuType, adapter)
                EditorMenuType.TRANSITION -> TransitionNavigator(view, editorMenuType, adapter)
                EditorMenuType.AUDIO_SPEED -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                EditorMenuType.RECORD -> VideoTrimNavigator(view, editorMenuType, EditorMenuType.MEDIA_TRIM, adapter)
                else -> DefaultNavigator(view, editorMenuType, adapter)
            }
            if (navigator is TimelineNavigator3) {
                // Captured by the listener lambda, so each navigator keeps its own count.
                var counter: Int = 0
                //添加播放信息监听。
                navigator.setOnTimeChangedListener { time ->
                    if (counter > 2) {
                        counter = 0
                        mediaViewModel.positionEvents.onNext(time)
                    }
                    counter++
                }
                // A pinch on the timeline zooms it: the time a pixel stands for follows the fingers.
                navigator.setOnScaleListener { navigator.usPerPx = it }

            }
            return navigator
        }
    }

}
