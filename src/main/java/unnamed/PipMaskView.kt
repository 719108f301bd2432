/*
 * Shows the mask control overlay for a picture-in-picture item and hands per-shape behaviour to a
 * swappable MaskStyle strategy. updateMask and updateMaskForTrim read mask data, hide the view
 * when there is none, and replace the strategy whenever the mask type changes. They then pass it
 * the vertices and data. hitTest forwards touches to the current strategy, and the four RectF
 * getters report enlarged bounds of the inflated handle layouts.
 */
package unnamed

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.model.MaskTransformType
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.mask.QuadVertices
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim
import com.fendezo.vitacn.R

class PipMaskView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
) : ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context) : this(context, null, 0)

    /**
     * Strategy for one mask shape: the view calls onAttach when it becomes current, bindMedia or
     * bindTrim on each update, and onDetach before it is replaced.
     */
    interface MaskStyle {

        companion object {
            /**
             * Computed once, from the application context, when the companion is first used.
             */
            val iconWidth = 24f.dpToPx(StuckyiApplication.appContext()).toInt()
            val iconHeight = 24f.dpToPx(StuckyiApplication.appContext()).toInt()

            /**
             * Null object used at start and for unmatched types; it does nothing, and its hitTest
             * returns null, so no handle can be hit.
             */
            val noneStyle = object : MaskStyle {
                override val type: MaskType
                    get() = MaskType.NONE

                override fun onAttach(view: PipMaskView) = Unit

                override fun bindMedia(
                    view: PipMaskView,
                    pipVertex: QuadVertices,
                    mediaInfo: MediaPlayInfo,
                ) = Unit

                override fun bindTrim(view: PipMaskView, pipVertex: QuadVertices, trim: PipTrim) {
                }

                override fun hitTest(view: PipMaskView, x: Float, y: Float): MaskTransformType? {
                    return null
                }

                override fun onDetach(view: PipMaskView) = Unit
            }

        }

        val type: MaskType

        fun onAttach(view: PipMaskView)
        fun bindMedia(view: PipMaskView, pipVertex: QuadVertices, mediaInfo: MediaPlayInfo)
        fun bindTrim(view: PipMaskView, pipVertex: QuadVertices, trim: PipTrim)
        fun onDetach(view: PipMaskView)
        fun hitTest(view: PipMaskView, x: Float, y: Float): MaskTransformType?
    }

    /**
     * Starts as noneStyle, so the first update swaps strategy unless the mask type is NONE.
     */
    private var currentMask: MaskStyle = MaskStyle.noneStyle

    /**
     * Reused by the handle getters, so reads allocate nothing; callers get the same instance,
     * which the next read overwrites.
     */
    private val rotateRect = RectF()
    private val scaleRect = RectF()
    private val scaleXRect = RectF()
    private val scaleYRect = RectF()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pip_mask_button, this)
        // Lets children draw beyond this layout's bounds.
        clipChildren = false
    }

    /**
     * Builds a fresh strategy on each call; unlisted types, NONE included, fall back to the shared
     * noneStyle.
     */
    private fun createMaskStyle(type: MaskType): MaskStyle =
        when (type) {
            MaskType.RADIAL -> RadialMaskHelper()
            MaskType.LINEAR -> LinearMaskController()
            MaskType.MIRROR -> MirrorMaskHandler()
            MaskType.RECTANGLE -> RectangleMaskController()
            MaskType.HEART -> HeartMaskHandler()
            else -> MaskStyle.noneStyle
        }

    fun hitTest(x: Float, y: Float): MaskTransformType? =
        currentMask.hitTest(this, x, y)

    /**
     * A null info, transform or maskData hides the view but leaves the current strategy attached.
     */
    fun updateMask(pipVertex: QuadVertices, info: MediaPlayInfo?) {
        val model = info?.transform?.maskData ?: run {
            setInvisible()
            return
        }
        show()
        // The same type keeps the strategy and its state; otherwise the old one detaches before
        // the new one attaches.
        if (currentMask.type != model.type) {
            currentMask.onDetach(this)
            currentMask = createMaskStyle(model.type)
            currentMask.onAttach(this)
        }
        currentMask.bindMedia(this, pipVertex, info)
    }

    /**
     * Same flow as updateMask, but reads mask data from the trim's source and binds it through
     * bindTrim.
     */
    fun updateMaskForTrim(pipVertex: QuadVertices, trim: PipTrim?) {
        val model = trim?.source?.maskData ?: run {
            setInvisible()
            return
        }
        show()

        if (currentMask.type != model.type) {
            currentMask.onDetach(this)
            currentMask = createMaskStyle(model.type)
            currentMask.onAttach(this)
        }
        currentMask.bindTrim(this, pipVertex, trim)
    }

    /**
     * Handle bounds grown by half the handle's size on each side, which doubles its width and
     * height. For example, a 40x40 child at left 100, top 50 gives 80, 30, 160, 110. If the handle
     * or this view is not visible, all four values are -1.
     */
    val rotateRectF: RectF
        get() {
            findViewById<ConstraintLayout>(ViewIds.rotate_layout).run {
                if ((visibility != View.VISIBLE) || (this@PipMaskView.visibility != View.VISIBLE)) {
                    rotateRect.set(-1f, -1f, -1f, -1f)
                } else {
                    val w = width
                    val h = height
                    val wDp = w / 2f
                    val hDp = h / 2f

                    rotateRect.set(
                        left - wDp,
                        top - hDp,
                        right + wDp,
                        bottom + hDp
                    )
                }
                return rotateRect
            }
        }

    /**
     * Same enlargement and -1 fallback as rotateRectF, for scale_layout.
     */
    val scaleRectF: RectF
        get() {
            findViewById<ConstraintLayout>(ViewIds.scale_layout).run {
                if ((visibility != View.VISIBLE) || (this@PipMaskView.visibility != View.VISIBLE)) {
                    scaleRect.set(-1f, -1f, -1f, -1f)
                } else {
                    val w = width
                    val h = height
                    val wDp = w / 2f
                    val hDp = h / 2f

                    scaleRect.set(
                        left - wDp,
                        top - hDp,
                        right + wDp,
                        bottom + hDp
                    )
                }
                return scaleRect
            }
        }

    /**
     * Same rule, for scale_x_layout.
     */
    val scaleXRectF: RectF
        get() {
            findViewById<ConstraintLayout>(ViewIds.scale_x_layout).run {
                if ((visibility != View.VISIBLE) || (this@PipMaskView.visibility != View.VISIBLE)) {
                    scaleXRect.set(-1f, -1f, -1f, -1f)
                } else {
                    val w = width
                    val h = height
                    val wDp = w / 2f
                    val hDp = h / 2f

                    scaleXRect.set(
                        left - wDp,
                        top - hDp,
                        right + wDp,
                        bottom + hDp
                    )
                }
                return scaleXRect
            }
        }

    /**
     * Same rule, for scale_y_layout.
     */
    val scaleYRectF: RectF
        get() {
            findViewById<ConstraintLayout>(ViewIds.scale_y_layout).run {
                if ((visibility != View.VISIBLE) || (this@PipMaskView.visibility != View.VISIBLE)) {
                    scaleYRect.set(-1f, -1f, -1f, -1f)
                } else {
                    val w = width
                    val h = height
                    val wDp = w / 2f
                    val hDp = h / 2f

                    scaleYRect.set(
                        left - wDp,
                        top - hDp,
                        right + wDp,
                        bottom + hDp
                    )
                }
                return scaleYRect
            }
        }
}
