/*
 * A TextureView whose shown transform combines a transform set from outside with one driven by
 * GestureController from touch input. Both gesture updates and setTransform rebuild displayMatrix
 * as imageMatrix concatenated with transformMatrix before passing it to the base view. Click,
 * long-click, scroll and touch queries are routed through the controller, and the view measures
 * itself to a size set from outside.
 */
package com.quavetia.stuckyi.engine

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.TextureView
import com.linecorp.kale.android.filter.oasis.filter.utils.Vector2
import com.linecorp.kuru.KuruEngineWrapper

class StuckyiTextureView(context: Context, attrs: AttributeSet) : TextureView(context, attrs) {

    /**
     * Last matrix given to setTransform, kept so that gesture changes are applied on top of it.
     */
    private val transformMatrix = Matrix()
    /**
     * Latest gesture matrix, copied from the controller.
     */
    private val imageMatrix = Matrix()
    private val displayMatrix = Matrix()

    private var controller: GestureController? = null

    private var viewSize: Size? = null

    internal var engine: KuruEngineWrapper? = null

    init {
        initController()
    }

    private fun initController() {
        controller = GestureController(context, object : GestureController.TransformListener {

            override fun onMatrixChanged(imageMatrix: Matrix) {
                this@StuckyiTextureView.imageMatrix.set(imageMatrix)
                concatMatrices()
                applyTransform(displayMatrix)
                this@StuckyiTextureView.invalidate()
            }

            override fun isReady(): Boolean {
                // Gestures only apply once a surface exists and layout has given the view a
                // nonzero size.
                return this@StuckyiTextureView.surfaceTexture != null && this@StuckyiTextureView.width > 0 && this@StuckyiTextureView.height > 0
            }

            override fun getViewWidth(): Int {
                return this@StuckyiTextureView.measuredWidth
            }

            override fun getViewHeight(): Int {
                return this@StuckyiTextureView.measuredHeight
            }
        })
    }

    private fun concatMatrices() {
        // setConcat(a, b) computes a × b, so transformMatrix acts on points first and imageMatrix
        // acts second.
        displayMatrix.setConcat(imageMatrix, transformMatrix)
    }

    override fun setTransform(transform: Matrix?) {
        // A null transform resets transformMatrix to identity.
        transformMatrix.set(transform)
        concatMatrices()
        // The base view always receives the combined matrix, not the caller's matrix alone.
        super.setTransform(displayMatrix)
    }

    /**
     * Calls the base method directly, so the combined matrix is not itself stored as
     * transformMatrix.
     */
    private fun applyTransform(matrix: Matrix) {
        super.setTransform(matrix)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The controller decides when a touch counts as a click; the listener is not passed to the
        // base view.
        controller!!.setClickAction { dispatchClick(l) }
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        controller!!.setLongClickAction { dispatchLongClick(l) }
    }

    private fun dispatchClick(l: OnClickListener?) {
        l?.onClick(this)
    }

    private fun dispatchLongClick(l: OnLongClickListener?) {
        l?.onLongClick(this)
    }

    fun getCurrentScale(): Float {
        return controller!!.currentScale
    }

    fun setImageBounds(imageBounds: RectF) {
        controller!!.setImageBounds(imageBounds)
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return controller!!.canScrollHorizontally(direction)
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return controller!!.canScrollVertically(direction)
    }

    fun getCurrentTranslation(): Vector2 {
        return controller!!.currentTranslation
    }

    fun mapImageBounds(imageBounds: RectF): RectF {
        // A null result from the controller becomes an empty RectF.
        return controller!!.mapImageBounds(imageBounds) ?: RectF()
    }

    fun handleTouch(event: MotionEvent): Boolean {
        return controller!!.handleTouch(event)
    }

    fun getViewSize(): Size? {
        return viewSize
    }

    fun setViewSize(viewSize: Size?) {
        this.viewSize = viewSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Until a size is set, the view measures itself as 1x1.
        viewSize?.let {
            // EXACTLY specs force the size whatever the parent allows, so a viewSize of 1080 by
            // 1920 measures as 1080 by 1920.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(it.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(it.height, MeasureSpec.EXACTLY)
            )
        } ?: super.onMeasure(
            MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY)
        )
    }

    fun setEngine(engine: KuruEngineWrapper) {
        this.engine = engine
    }

    fun setSize(size: Size) {
        // Has the same effect as setViewSize but takes a non-null size; neither method requests a
        // layout, so the size only applies on the next measure pass.
        this.viewSize = size
    }
}
