package unnamed

import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3

/**
 * The time ruler over the main track. The media menus keep room for it when they centre the track;
 * it is as tall as the default track top (TimelineNavigator3.layerTopDp, 22 dp).
 */
object TimelineRuler {
    fun rulerHeight(): Float = TimelineNavigator3.layerTopDp
}
