/*
 * Draws an input texture into the display viewport through a single GlFilterRenderer and returns
 * the texture it produces. setSize derives outputSize from the input size and the display size,
 * and pushes that output size to the renderers in drawers. drawFrame then builds a fit matrix from
 * the output and display sizes on every frame.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import android.opengl.GLES20
import android.util.Log

import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

/**
 * renderer
 */
class FrameRenderer(
		private val order: Int = 0,
		private val fillMode: FillMode = FillMode.PRESERVE_ASPECT_FIT
) : FrameLayer {

	private var rotation: Rotation = Rotation.NORMAL

	var sourceSize: SizeCompat = SizeCompat(0, 0)

	private var initialized = false

	/**
	 * Setting this recomputes outputSize from the current displaySize, so displaySize must already
	 * be set for crop mode to scale correctly.
	 */
	private var inputSize: SizeCompat = SizeCompat(0, 0)
		set(value) {
			//计算缩放比例
			if (fillMode == FillMode.PRESERVE_ASPECT_CROP) {
				//计算放大缩小比例
				//sx * w = v_w
				//sy * h = v_h
				val scale = if (value.width > value.height) {
					// Crop scales by the longer side: a 1920x1080 input on a 1080-wide display
					// gives scale 0.5625 and output 1080x607.
					displaySize.width.toFloat() / value.width.toFloat()
				} else {
					displaySize.height.toFloat() / value.height.toFloat()
				}
				updateOutputSize(SizeCompat((value.width * scale).toInt(), (value.height * scale).toInt()))
			} else {
				updateOutputSize(displaySize)
			}
			field = value
		}

	private var displaySize: SizeCompat = SizeCompat(0, 0)

	private var drawer = GlFilterRenderer(false)

	val drawers: List<Renderable> = arrayListOf()

	private val pendingTasks = CompositeDisposable()

	/**
	 * Each assignment resets the viewport of every renderer in drawers, even when the size is
	 * unchanged.
	 */
	private var outputSize: SizeCompat = SizeCompat(0, 0)
		set(value) {
			field = value
			drawers.forEach { it.setViewport(value.width, value.height) }
		}

	private val mvpMatrix = FloatArray(16)
	private val textureMatrix = FloatArray(16)

	override fun drawFrame(texId: Int, timestamp: Long): Int {
		val startTime = System.currentTimeMillis()

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
		GLES20.glViewport(0, 0, displaySize.width, displaySize.height)

		// The first frame pushes the display size to drawer once; later size changes reach it
		// through setViewport.
		if (!initialized) {
			drawer.setViewport(displaySize.width, displaySize.height)
			initialized = true
			Log.d(TAG, "surfaceOutSize $displaySize")
		}

		// Fit mode and zero rotation are fixed here, whatever the rotation field holds; fillMode
		// only affects outputSize.
		MatrixHelper.buildFillMatrix(
				mvpMatrix,
				textureMatrix,
				outputSize,
				displaySize,
				FillMode.PRESERVE_ASPECT_FIT,
				Rotation.NORMAL.rotation.toFloat()
		)
		val outputTexture = drawer.draw(texId, mvpMatrix)
		if (DEBUG) {
			Log.d(TAG, "drawFrame latency ${System.currentTimeMillis() - startTime}")
		}
		return outputTexture
	}

	private fun updateOutputSize(size: SizeCompat) {
		outputSize = size
	}

	override fun setViewport(width: Int, height: Int) {
		// An unchanged size returns early, so drawer is not resized on every call.
		if (displaySize.width == width && displaySize.height == height) {
			return
		}
		Log.d(TAG, "changeSize $width, $height")
		displaySize = SizeCompat(width, height)
		drawer.setViewport(width, height)
	}


	override fun compareTo(other: FrameLayer): Int = super.compareTo(other)

	override fun getOrder(): Int = order

	override fun setRotation(rotation: Rotation) {
		this.rotation = rotation
	}

	override fun setSize(size: SizeCompat) {
		inputSize = size
	}

	override fun getInputSize(): SizeCompat = inputSize

	override fun setPreviewSize(previewSize: SizeCompat) {
		sourceSize = previewSize
	}

	override fun getOutputSize(): SizeCompat = outputSize

	override fun setDisplaySize(displaySize: SizeCompat) {
		this.displaySize = displaySize
	}

	/**
	 * Unlike setViewport, this always replaces displaySize and reallocates drawer and every
	 * renderer in drawers, even for an unchanged size.
	 */
	override fun onSizeChanged(width: Int, height: Int) {
		Log.d(TAG, "initDrawer $width, $height")
		displaySize = SizeCompat(width, height)
		drawer.allocate(width, height)
		drawers.forEach {
			it.allocate(width, height)
		}
	}

	override fun release() {
		pendingTasks.dispose()
		drawer.release()
		drawers.forEach { it.release() }
	}

	companion object {
		private val DEBUG = false
		private val TAG: String = FrameRenderer::class.java.simpleName
	}
}
