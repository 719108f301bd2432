package com.quavetia.stuckyi.ui.decoration.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationStatusNotifier
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import unnamed.DecorationLayer
import unnamed.TrimExpressionGroup
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Holds the decoration views (texts, stickers, mosaics) laid over the preview and lets the user
 * select, move, scale, rotate, copy, edit and delete them by touch. Selection and button taps go
 * out on decoEventSubject; every change of a view's transform goes out on stackSender with the
 * display object built from the view. The views are placed in view coordinates; the surface
 * (the video frame) is centered in the view, which is where the extensions in
 * DecorationLayoutViewsKt get their padding from.
 */
class DecorationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /** Which controls a selected view shows and which gestures it takes. */
    enum class EditingMode {
        NONE, TRANSFORM_ON, DELETE_TRANSFORM_ON, ONE_SIZE_TRANSFORM_ON
    }

    /** Whether the selected view draws its own content (VISIBLE) or leaves it to the GL drawer. */
    enum class VisibleMode {
        VISIBLE, INVISIBLE
    }

    /** COVER while the layout edits the cover image rather than the timeline. */
    enum class CoverMode {
        NONE, COVER
    }

    /** One axis of the center guide: isHit while the dragged view's center is held on it. */
    data class HitEvent(val magneticDirection: MagneticAligner.MagneticDirection, val isHit: Boolean)

    var viewWidth: Int = 0
    var viewHeight: Int = 0
    var surfaceWidth: Int = 0
    var surfaceHeight: Int = 0

    val stackSender = DecorationStatusNotifier()
    val decoEventSubject: PublishSubject<DecoEvent> = PublishSubject.create()
    private val hitEventSubject: PublishSubject<List<HitEvent>> = PublishSubject.create()
    val hitEvent: Observable<List<HitEvent>>
        get() = hitEventSubject

    var mCapturedView: DecorationItemView? = null
    var mViewCaptured: Boolean = false
    var mCaptureTrim: Trim<*>? = null

    var editingMode: EditingMode = EditingMode.NONE
        private set
    private var visibleMode: VisibleMode = VisibleMode.VISIBLE
    private var coverMode: CoverMode = CoverMode.NONE
    var currentTargetType: DecorationType? = null
        private set

    val isEditing: Boolean
        get() = editingMode != EditingMode.NONE
    val isVisibleMode: Boolean
        get() = visibleMode == VisibleMode.VISIBLE
    val isCoverMode: Boolean
        get() = coverMode == CoverMode.COVER

    var isTouchable: Boolean = false
    var selectingOtherViewsEnabled: Boolean = true

    /** While true the captured view stays shown even when the playhead leaves its trim. */
    var alwaysVisible: Boolean = false

    /** Finds the layer of a view tag, for views that must be built on demand. */
    var findTrimCallback: ((String) -> DecorationLayer?)? = null

    /** The layers shown at the current frame, with that frame. */
    var findCurrentTrimCallback: (() -> Pair<List<DecorationLayer>, Long>)? = null

    /** Finds the trim of a view tag; a view selected by touch captures it. */
    var trimListener: ((String) -> Trim<*>?)? = null

    private var trimUpdatesEnabled = true

    private val extendableTags = mutableSetOf<String>()

    private enum class Gesture { NONE, MOVE, TRANSFORM }

    private var gesture = Gesture.NONE
    private var gestureStarted = false
    private var tappedCaptured = false
    private var downX = 0f
    private var downY = 0f
    private var startViewX = 0f
    private var startViewY = 0f
    private var startScaleX = 1f
    private var startScaleY = 1f
    private var startRotation = 0f
    private var startDistance = 1f
    private var startAngle = 0f
    private val touchSlop = android.view.ViewConfiguration.get(context).scaledTouchSlop
    private val snapDistance = 8f * resources.displayMetrics.density
    private val points = FloatArray(2)
    private val rect = RectF()

    /**
     * Builds the item view around its host view. Watermark and caption items are built like
     * templates (fixed frame); useReacalcIfScaledDown marks a view made by a tool, which measures
     * itself again when scaled down; hideMenu leaves its buttons hidden.
     */
    fun createView(
        host: DecorationHost,
        item: DecorationItem,
        parentViewSize: Point,
        context: Context,
        isWatermarkPro: Boolean = false,
        useReacalcIfScaledDown: Boolean = false,
        hideMenu: Boolean = false
    ): DecorationItemView {
        val view = DecorationItemView.create(
            host,
            item,
            parentViewSize,
            context,
            fromTool = useReacalcIfScaledDown,
            template = isWatermarkPro
        )
        if (hideMenu) view.hideMenuLayout()
        return view
    }

    /** Adds the view under tag at the given place and transform, sized width x height. */
    fun addContainerView(
        view: DecorationItemView,
        tag: String,
        x: Float,
        y: Float,
        scaleX: Float,
        scaleY: Float,
        rotation: Float,
        width: Int,
        height: Int
    ) {
        view.tag = tag
        addView(view, LayoutParams(width, height))
        view.x = x
        view.y = y
        view.setViewScaleX(scaleX)
        view.setViewScaleY(scaleY)
        view.rotation = rotation
        view.setCopyButtonEnabled(tag in extendableTags)
        if (isEditing && view.getType() == currentTargetType) {
            view.applyEditMode(editingMode)
        }
    }

    fun findViewByTag(tag: String?): DecorationItemView? {
        if (tag == null) return null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is DecorationItemView && child.tag == tag) return child
        }
        return null
    }

    /** The view of tag, built from its layer at time when it is not on the layout yet. */
    fun getOrCreateView(tag: String, time: Long): DecorationItemView? {
        findViewByTag(tag)?.let { return it }
        val layer = findTrimCallback?.invoke(tag) ?: return null
        return createTrimView(layer, time)
    }

    /**
     * Sets which decoration type the layout edits and how: views of that type take editingMode,
     * the others none. While editing, view content is drawn by the GL drawer and the containers
     * are hidden; in VISIBLE mode the captured view shows its own content.
     */
    fun applyState(
        decorationType: DecorationType?,
        editingMode: EditingMode,
        visibleMode: VisibleMode,
        coverMode: CoverMode = CoverMode.NONE
    ) {
        currentTargetType = decorationType
        this.editingMode = editingMode
        this.visibleMode = visibleMode
        this.coverMode = coverMode
        forEachItemView { view ->
            view.item.isCoverMode = isCoverMode
            if (view.getType() == decorationType) {
                view.applyEditMode(editingMode)
            } else {
                view.applyEditMode(EditingMode.NONE)
            }
            if (isEditing) view.hideViewContainer() else view.showViewContainer()
        }
        if (isVisibleMode) mCapturedView?.showViewContainer()
    }

    /** Leaves editing: no target type, no controls, every view draws its own content. */
    fun resetEditing() {
        deselect(isController = true)
        applyState(null, EditingMode.NONE, VisibleMode.VISIBLE, coverMode)
    }

    /** Drops the selection; clearCaptureTrim also forgets the captured trim. */
    fun resetState(clearCaptureTrim: Boolean) {
        deselect(isController = true)
        if (clearCaptureTrim) mCaptureTrim = null
    }

    /** Makes view of tag the selection without reporting it, building it at frameCounter if needed. */
    fun selectByTag(tag: String, frameCounter: Long) {
        val view = getOrCreateView(tag, frameCounter) ?: return
        capture(view)
    }

    /**
     * Drops the selection. A drop the user made (isController false) is reported as DESELECT; one
     * the code makes is not.
     */
    fun deselect(isController: Boolean = false) {
        val view = mCapturedView ?: return
        view.applyEditMode(EditingMode.NONE)
        view.clearStrokeHighlight()
        if (isEditing) view.hideViewContainer()
        clearCapturedView()
        if (!isController) {
            decoEventSubject.onNext(DecoEvent(DecoEventStatus.DESELECT, view.item))
        }
    }

    /** The captured item; an empty item (empty tag) when nothing is captured. */
    fun currentDecorationItem(): DecorationItem = getCapturedItem()

    fun showControls() {
        mCapturedView?.showMenuLayout()
    }

    fun hideControls() {
        mCapturedView?.hideMenuLayout()
    }

    /** Redraws the captured view from its item. */
    fun refreshCapturedView() {
        val view = mCapturedView ?: return
        view.updateItem(view.item)
        view.invalidate()
    }

    fun enableTrimUpdates() {
        trimUpdatesEnabled = true
    }

    fun disableTrimUpdates() {
        trimUpdatesEnabled = false
    }

    /** Whether the view of tag offers its copy (extend) button. */
    fun setCanExtend(tag: String, canExtend: Boolean) {
        if (canExtend) extendableTags.add(tag) else extendableTags.remove(tag)
        findViewByTag(tag)?.setCopyButtonEnabled(canExtend)
    }

    /**
     * Shows the views of the layers present at time and hides the rest; the captured view stays
     * shown while alwaysVisible. Transforms follow the key frames unless trim updates are off
     * (during a gesture).
     */
    fun updateControlsForTime(time: Long) {
        val layers = findCurrentTrimCallback?.invoke()?.first ?: return
        val tags = layers.map { it.viewTag }.toSet()
        if (trimUpdatesEnabled) {
            updateDecorationViews(layers, time, null)
        }
        forEachItemView { view ->
            val shown = view.tag in tags || (alwaysVisible && view == mCapturedView)
            view.visibility = if (shown) VISIBLE else INVISIBLE
        }
    }

    /** updateControlsForTime at the frame the current-trim callback reports. */
    fun refreshDecorations() {
        val frame = findCurrentTrimCallback?.invoke()?.second ?: return
        updateControlsForTime(frame)
    }

    /**
     * Removes the view of tag. With sendDelete the removal goes out on stackSender as DELETE, with
     * the view's last display object.
     */
    fun removeDecorationByTag(tag: String, sendDelete: Boolean) {
        val view = findViewByTag(tag) ?: return
        if (view == mCapturedView) clearCapturedView()
        if (sendDelete) {
            stackSender.publish(view.item, displayObjectOf(view), DecorationAction.DELETE)
        }
        removeView(view)
    }

    fun removeItems(tags: Collection<String>, sendDelete: Boolean) {
        tags.toList().forEach { removeDecorationByTag(it, sendDelete) }
    }

    /**
     * Puts item into the view of its tag and re-measures it. On the main thread this runs at
     * once, otherwise on the next frame; listener runs afterwards. A decoration change goes out
     * on stackSender as UPDATE; changeParent also brings the view to the front. An item with no
     * view yet (a sticker just picked) gets its view added and captured; listener then runs once
     * it is laid out (the caller adds its trim, so no CREATE goes out).
     */
    fun applyDecorationItem(
        decorationItem: DecorationItem,
        isImageChoice: Boolean = false,
        isMainThread: Boolean = true,
        changeParent: Boolean = true,
        isDecorationChange: Boolean = true,
        changeDecorationTrimState: Boolean = false,
        listener: Runnable? = null
    ) {
        val apply = Runnable {
            val view = findViewByTag(decorationItem.tag)
            if (view == null) {
                addDecorationView(decorationItem, sendCreate = false, onAdded = listener)
                return@Runnable
            }
            applyItemToContainer(view, decorationItem, withTransform = !isImageChoice,
                allowScaleAdjustment = true, force = changeDecorationTrimState)
            if (changeParent) view.bringToFront()
            if (isDecorationChange) {
                stackSender.publish(view.item, displayObjectOf(view), DecorationAction.UPDATE)
            }
            listener?.run()
        }
        if (isMainThread) apply.run() else post(apply)
    }

    /**
     * Updates view from item and sizes it again. withTransform also takes the item's position,
     * scale and rotation; allowScaleAdjustment keeps the view's center where it was when the size
     * changes; force re-measures even when the size did not change.
     */
    fun applyItemToContainer(
        view: DecorationItemView,
        item: DecorationItem,
        withTransform: Boolean,
        allowScaleAdjustment: Boolean,
        force: Boolean
    ) {
        val centerX = view.x + view.width / 2f
        val centerY = view.y + view.height / 2f
        view.updateItem(item)
        val size = view.measurePreSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight, item)
        val params = view.layoutParams
        if (force || params.width != size.width || params.height != size.height) {
            params.width = size.width
            params.height = size.height
            view.layoutParams = params
            if (allowScaleAdjustment && !withTransform) {
                view.x = centerX - size.width / 2f
                view.y = centerY - size.height / 2f
            }
        }
        if (withTransform) {
            view.x = item.position.x
            view.y = item.position.y
            view.setViewScaleX(item.scaleX)
            view.setViewScaleY(item.scaleY)
            view.rotation = item.rotation
        }
    }

    /**
     * The display object of the view of tag at timeUs, built on the next frame so the view has
     * its layout. isCenterLock keeps the object centered on the surface.
     */
    fun extractGLDisplayObject(tag: String, isCenterLock: Boolean, timeUs: Long): Maybe<GLDisplayObject> {
        val view = getOrCreateView(tag, timeUs) ?: return Maybe.empty()
        return Maybe.create { emitter ->
            view.post {
                if (isCenterLock) {
                    view.x = (width - view.width) / 2f
                    view.y = (height - view.height) / 2f
                }
                val displayObject = displayObjectOf(view)
                if (displayObject != null) emitter.onSuccess(displayObject) else emitter.onComplete()
            }
        }
    }

    private fun displayObjectOf(view: DecorationItemView): GLDisplayObject? =
        DecorationDisplayObjectFactory.fromContainer(view, surfaceWidth, surfaceHeight, viewWidth, viewHeight)

    private fun capture(view: DecorationItemView) {
        if (mCapturedView != view) {
            mCapturedView?.applyEditMode(EditingMode.NONE)
        }
        mCapturedView = view
        mViewCaptured = true
        view.bringToFront()
        view.visibility = VISIBLE
        view.applyEditMode(if (view.getType() == currentTargetType) editingMode else EditingMode.NONE)
        if (isVisibleMode) view.showViewContainer()
        view.showMenuLayout()
    }

    private inline fun forEachItemView(action: (DecorationItemView) -> Unit) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? DecorationItemView)?.let(action)
        }
    }

    /** Whether (x, y) of this layout falls in rect of view's menu layout. */
    private fun hits(view: DecorationItemView, rect: RectF?, x: Float, y: Float): Boolean {
        if (rect == null || rect.left < 0f) return false
        points[0] = x
        points[1] = y
        view.mapMatrixPoints(points, ::mapInverse)
        return rect.contains(points[0], points[1])
    }

    private fun mapInverse(matrix: Matrix, p: FloatArray) {
        val inverse = Matrix()
        matrix.invert(inverse)
        inverse.mapPoints(p)
    }

    /** The topmost view of the target type (any type when there is none) under (x, y). */
    private fun findViewAt(x: Float, y: Float): DecorationItemView? {
        for (i in childCount - 1 downTo 0) {
            val view = getChildAt(i) as? DecorationItemView ?: continue
            if (view.visibility != VISIBLE) continue
            if (currentTargetType != null && view.getType() != currentTargetType) continue
            points[0] = x
            points[1] = y
            if (view.containsPoint(points, ::mapInverse)) return view
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isTouchable) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return onDown(x, y)
            MotionEvent.ACTION_MOVE -> onMove(x, y)
            MotionEvent.ACTION_UP -> onUp(true)
            MotionEvent.ACTION_CANCEL -> onUp(false)
        }
        return true
    }

    private fun onDown(x: Float, y: Float): Boolean {
        gesture = Gesture.NONE
        gestureStarted = false
        tappedCaptured = false
        downX = x
        downY = y
        val captured = mCapturedView
        if (captured != null && isEditing) {
            when {
                editingMode == EditingMode.DELETE_TRANSFORM_ON && hits(captured, captured.getDeleteLayoutRect(), x, y) -> {
                    decoEventSubject.onNext(DecoEvent(DecoEventStatus.DELETE, captured.item))
                    return true
                }
                hits(captured, captured.getCopyLayoutRect(), x, y) -> {
                    decoEventSubject.onNext(DecoEvent(DecoEventStatus.COPY, captured.item, enable = captured.tag in extendableTags))
                    return true
                }
                hits(captured, captured.getEditLayoutRect(), x, y) -> {
                    decoEventSubject.onNext(DecoEvent(DecoEventStatus.EDIT, captured.item))
                    return true
                }
                hits(captured, captured.getAnimationLayoutRect(), x, y) -> {
                    decoEventSubject.onNext(DecoEvent(DecoEventStatus.ANIMATION, captured.item))
                    return true
                }
                hits(captured, captured.getTransformLayoutRect(), x, y) -> {
                    startGesture(captured, Gesture.TRANSFORM, x, y)
                    return true
                }
            }
        }
        val hit = findViewAt(x, y)
        when {
            hit == null -> {
                if (captured != null) deselect()
                return captured != null
            }
            hit == captured -> {
                tappedCaptured = true
                startGesture(hit, Gesture.MOVE, x, y)
            }
            selectingOtherViewsEnabled -> {
                capture(hit)
                mCaptureTrim = trimListener?.invoke(hit.tag as String)
                decoEventSubject.onNext(DecoEvent(DecoEventStatus.SELECT, hit.item))
                startGesture(hit, Gesture.MOVE, x, y)
            }
            else -> return false
        }
        return true
    }

    private fun startGesture(view: DecorationItemView, type: Gesture, x: Float, y: Float) {
        gesture = type
        startViewX = view.x
        startViewY = view.y
        startScaleX = view.getItemScaleX()
        startScaleY = view.getItemScaleY()
        startRotation = view.rotation
        val cx = view.x + view.width / 2f
        val cy = view.y + view.height / 2f
        startDistance = hypot(x - cx, y - cy).coerceAtLeast(1f)
        startAngle = Math.toDegrees(atan2((y - cy).toDouble(), (x - cx).toDouble())).toFloat()
    }

    private fun onMove(x: Float, y: Float) {
        val view = mCapturedView ?: return
        if (gesture == Gesture.NONE) return
        if (!gestureStarted) {
            if (hypot(x - downX, y - downY) < touchSlop) return
            gestureStarted = true
            decoEventSubject.onNext(DecoEvent(DecoEventStatus.MOVE_START, view.item))
        }
        when (gesture) {
            Gesture.MOVE -> moveTo(view, startViewX + x - downX, startViewY + y - downY)
            Gesture.TRANSFORM -> transform(view, x, y)
            Gesture.NONE -> return
        }
        stackSender.publish(view.item, displayObjectOf(view), DecorationAction.MOVE)
    }

    /** Moves view, holding its center on the layout's center lines within snapDistance. */
    private fun moveTo(view: DecorationItemView, newX: Float, newY: Float) {
        val halfW = view.width / 2f
        val halfH = view.height / 2f
        val hitX = abs(newX + halfW - width / 2f) < snapDistance
        val hitY = abs(newY + halfH - height / 2f) < snapDistance
        view.x = if (hitX) width / 2f - halfW else newX
        view.y = if (hitY) height / 2f - halfH else newY
        hitEventSubject.onNext(
            listOf(
                HitEvent(MagneticAligner.MagneticDirection.VERTICAL, hitX),
                HitEvent(MagneticAligner.MagneticDirection.HORIZONTAL, hitY)
            )
        )
    }

    /**
     * Scales by the finger's distance to the view center against the start; every mode but
     * ONE_SIZE_TRANSFORM_ON also rotates by the change of its angle. A scale the view refuses
     * (too small) is left out.
     */
    private fun transform(view: DecorationItemView, x: Float, y: Float) {
        val cx = view.x + view.width / 2f
        val cy = view.y + view.height / 2f
        val factor = hypot(x - cx, y - cy) / startDistance
        val scaleX = startScaleX * factor
        val scaleY = startScaleY * factor
        val scaledWidth = (view.width * scaleX).toInt()
        val scaledHeight = (view.height * scaleY).toInt()
        if (view.canScaleX(scaledWidth, view.width, view.height, scaleX) &&
            view.canScaleY(scaledHeight, view.width, view.height, scaleY)
        ) {
            view.setViewScaleX(scaleX)
            view.setViewScaleY(scaleY)
        }
        if (editingMode != EditingMode.ONE_SIZE_TRANSFORM_ON) {
            val angle = Math.toDegrees(atan2((y - cy).toDouble(), (x - cx).toDouble())).toFloat()
            view.rotation = startRotation + angle - startAngle
        }
    }

    private fun onUp(completed: Boolean) {
        val view = mCapturedView
        if (view != null && gestureStarted) {
            hitEventSubject.onNext(emptyList())
            stackSender.publish(view.item, displayObjectOf(view), DecorationAction.MOVE_END)
        } else if (view != null && completed && tappedCaptured) {
            decoEventSubject.onNext(DecoEvent(DecoEventStatus.SELECT_AGAIN, view.item))
        }
        gesture = Gesture.NONE
        gestureStarted = false
        tappedCaptured = false
    }

    /** Shows the group's decoration layers as they stand at timeUs (the preview's trims changed). */
    fun applyExpressionGroup(group: TrimExpressionGroup, timeUs: Long) {
        updateDecorationViews(group.trimmedItems, timeUs, null)
    }
}
