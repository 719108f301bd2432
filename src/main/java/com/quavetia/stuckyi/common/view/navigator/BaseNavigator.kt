/*
 * Base class for editor timeline navigators that draw into a VideoNavigatorView. At construction
 * it hands itself to the view as its bridge. Subclasses supply drawing, player binding, layout,
 * hit testing, gestures and playhead handling through the abstract and open hooks. It keeps
 * visibility, interaction, enabled and forced-redraw flags. redraw and postRedraw invalidate only
 * while the navigator is visible or being touched, so after hide() drawing requests are dropped
 * until show() or an interaction. The height follows the view unless a non-negative fixed height
 * has been set.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.animation.Animator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * 编辑器时间轴导航的基类。
 */
abstract class BaseNavigator(val view: VideoNavigatorView, protected val infoAdapter: MediaPlayerNavigator) {

    /**
     * Set true by show() and false by hide(); subclasses read it through isForceRedraw.
     */
    private var forceRedraw = false
    /**
     * While true, redraw requests go through even when the navigator is hidden.
     */
    private var interacting = false
    private var enabled = true
    private var visible = true
    /**
     * -1 means no fixed height, so height falls back to view.viewHeight; any value of zero or more
     * overrides it.
     */
    private var fixedHeight = -1

    protected val context: Context get() = view.context
    /**
     * Read once from the view's context during construction, not looked up on each use.
     */
    protected val resources: Resources = context.resources
    val height: Int get() = if (fixedHeight < 0) view.viewHeight else fixedHeight

    init {
        // This runs inside the base constructor, before subclass properties are initialized, so
        // the view holds a reference to a partly built navigator until construction finishes.
        view.bridge = this
    }

    protected fun setEnabled(flag: Boolean) {
        enabled = flag
    }
    val isEnabled get() = enabled
    val isForceRedraw get() = forceRedraw
    protected val isInteracting get() = interacting
    val isVisible get() = visible
    fun setSeekable(flag: Boolean) {}
    protected fun setForceRedraw(flag: Boolean) {
        forceRedraw = flag
    }
    protected fun setInteracting(flag: Boolean) {
        interacting = flag
    }

    // 固定高度并重新布局；负值时高度跟随视图。
    protected fun setFixedHeight(heightPx: Int) {
        fixedHeight = heightPx
        // Needs the view to already have layout params. A negative value written here is read by
        // Android layout as a special size, for example -1 is MATCH_PARENT.
        view.layoutParams.height = heightPx
        view.requestLayout()
    }
    /**
     * Converts using the display metrics, e.g. 16 dp at density 2.0 gives 32f px; sp also applies
     * the user's font scale.
     */
    protected fun spToPx(sp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
    protected fun dpToPx(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    protected val centerX get() = view.centerX
    protected val viewWidth get() = view.viewWidth
    protected val viewHeight get() = view.viewHeight

    /**
     * 请求重绘。
     */
    fun redraw() {
        // Skips only when hidden and not interacting, so a touch can still repaint a hidden
        // navigator.
        if (!visible && !interacting) return
        view.invalidate()
    }

    //请求绘制
    fun postRedraw() = run { if (visible || interacting) view.postInvalidate() }

    //绘制条目
    abstract fun draw(canvas: Canvas)

    /**
     * 绑定播放器。
     */
    abstract fun bindPlayer(player: VideoThumbnailCache)

    abstract fun onLayout(left: Int, top: Int, right: Int, bottom: Int): Unit

    //显示
    open fun show() {
        forceRedraw = true
        // visible must be true before postRedraw(), or its check would drop the request.
        visible = true
        postRedraw()
    }
    //隐藏
    open fun hide() {
        // Hiding requests no redraw of its own.
        forceRedraw = false
        visible = false
    }

    open fun onViewportChanged(widthPx: Int, heightPx: Int) {}

    open fun onRelease() {}

    abstract fun onHitTest(x: Float, y: Float): Boolean
    abstract fun onDown(e: MotionEvent): Boolean

    abstract fun onFling(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean

    open fun onSingleTapConfirmed(e: MotionEvent): Boolean = true
    open fun onTouchStart(e: MotionEvent) {}
    open fun onTouchMove(e: MotionEvent, x: Float, y: Float) {}
    open fun onTouchUp(time: MotionEvent, dragged: Boolean) {}

    abstract fun onPlayheadMove(timeUs: Long)

    abstract fun onPlayheadCommit(timeUs: Long)


    open fun onScaleBegin(detector: ScaleGestureDetector) : Boolean {
        return true
    }

    open fun onScale(scaleFactor: Double): Boolean {
        return true
    }


    abstract fun createAnimator(timeUs: Long): Animator?


    abstract fun setMediaInfoList(mediaList: List<MediaPlayInfo>)

    abstract fun setMediaInfo(mediaInfo: MediaPlayInfo)

    abstract fun selectItem(id: Int)

    /** Moves the timeline so the playhead stands at the time; navigators without a timeline ignore it. */
    open fun scrollTo(timeUs: Long) {}

    /** A trim edit (trim handles, speed, split) finished: the timeline is redrawn. */
    open fun onTrimCompleted() = postRedraw()

    /** A clip was deleted from the project: navigators that draw the clips drop it. */
    open fun onDeletedMediaPlayInfo(hash: Int) {}
}
