/*
 * Draws a horizontally scrolling clip timeline on a canvas with the playhead fixed at centerX, so
 * currentTimeUs always maps to the view's center and positionOf, lengthOf and pxToTimeUs convert
 * between microseconds and pixels using usPerPx. Media infos become TimelineDrawData items kept
 * sorted by timeline key, and their thumbnails come either from the bound VideoThumbnailCache or
 * from decodes on a background pool into a shared, size-bounded cache, with each finished load
 * posting a redraw. Scroll, fling and hit-test gestures move currentTimeUs within [0,
 * totalDurationUs] and report it through one of two TimelineListener objects. While dragMode names
 * a trim side, the same gestures instead move trim offsets through magnetic snapping and range
 * clamping. bindPlayer has to run before media infos are set, because items are only added once a
 * thumbnail provider is bound.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.quavetia.plugin.media.codec.common.BitmapSampler
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R
import unnamed.BitmapCache2
import unnamed.NoOpOverlayRenderer
import unnamed.OverlayDrawer
import unnamed.PlaybackTimelineOverlay
import unnamed.TimelineRuler
import unnamed.TransitionRenderer
import unnamed.TrimTimelineLayer
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

/**
 * individualTrim backs isIndividualTrim, which decides two things: whether a trim drag edits only
 * the selected item (shifting its neighbours), and whether scroll positions go to
 * layerTimelineListener or to timelineListener. Subclasses supply onTap and handleLayerChanged,
 * and may override the open hooks further down.
 */
abstract class TimelineNavigator3(
    view: VideoNavigatorView,
    menuType: EditorMenuType,
    val subMenuType: EditorMenuType?,
    private val individualTrim: Boolean,
    infoAdapter: MediaPlayerNavigator,
) : BaseNavigator(view, infoAdapter), TimelineNavigatorBridge {

    /**
     * NAN means no trim handle is held, and ordinary scrolling moves the playhead. The dragMode
     * setter forces NAN whenever the current menu type is not trimmable.
     */
    enum class DragMode {
        NAN, LEFT_TRIM, RIGHT_TRIM
    }

    /**
     * This file has two implementations, timelineListener and layerTimelineListener. They route
     * the same events to different sets of listener fields.
     */
    interface TimelineListener {
        fun onIndexSelected(index: Int?)
        fun changeTimeline(timeUs: Long, fromUser: Boolean = false, forceUpdate: Boolean = false, isTrimming: Boolean = false)
        fun onLayerChanged(index: Int, timeUs: Long, fromUser: Boolean)
        fun onLayerParamChanged(layerTrimParam: TrimTimelineLayer.LayerTrimParam)
        fun onSelectionChanged(selected: Boolean, index: Int?)
    }

    var layerChangedListener: ((Int, Long, Boolean) -> Unit)? = null
        private set
    private var timeChangedListener: ((Long) -> Unit)? = null
    private var trimTimeChangedListener: ((Int, Long) -> Unit)? = null
    private var scaleListener: ((Long) -> Unit)? = null
    private var trimModeListener: ((Boolean) -> Unit)? = null
    var tapListener: (() -> Unit)? = null
        private set
    private var seekFrameTouchListener: ((Boolean, Boolean?) -> Unit)? = null
    private var layerTimelineChangedListener: ((Long, Boolean) -> Unit)? = null
    private var layerIndexSelectedListener: ((Int?) -> Unit)? = null
    private var layerClipChangedListener: ((Int, Long, Boolean) -> Unit)? = null
    /**
     * This stays null until bindPlayer. While it is null, addItem refuses every media info, and
     * getFrameBitmap dereferences it with !!.
     */
    private var frameThumbnailProvider: VideoThumbnailCache? = null
    protected var contentBottom: Int = 0
        private set
    @set:JvmName("assignSelectedHash") // setSelectedHash is EditMediaNavigatorBridge's (TimelineNavigator)
    protected var selectedHash: Int? = null
    /**
     * This is tri-state. Only an explicit false blocks flings and hit-test scrolling; null behaves
     * like true.
     */
    protected var scrollAllowed: Boolean? = null
    private var magneticAligner: MagneticAligner? = null
    private var seekFrameTouched: Boolean = false
    /**
     * This is the time span from the center line to either view edge. It is recomputed from
     * centerX whenever usPerPx is set and on every onLayout.
     */
    protected var halfVisibleDurationUs: Long = 0L
        private set
    protected var totalDurationUs: Long = 0L
        private set
    private var drawingStateListener: ((TrackType2) -> Unit)? = null
    /**
     * draw returns early until this is true, unless a forced redraw is pending. It is set by the
     * lazy-load listener in requestThumbnails or by adding an empty-file item.
     */
    private var thumbnailsReady: Boolean = false
    /**
     * While this is true, draw hands item rendering to clipReorderController instead of drawItems.
     * onTouchUp clears it and resets the controller.
     */
    var isClipDragging: Boolean = false

    var currentTimeUs: Long = 0L
        /**
         * The raw value is stored even when it is negative, but the listener receives at least 0.
         * For example, setting -500 stores -500 and reports 0. Callers such as applyScroll clamp
         * the value right after assigning it.
         */
        protected set(value) {
            field = value
            if (value < 0L) {
                timeChangedListener?.invoke(0L)
            } else {
                timeChangedListener?.invoke(value)
            }
        }

    /**
     * trimPx is the handle's accumulated displacement in pixels during the current trim drag.
     * trimOffsetUs is the same displacement in microseconds after clamping. Both feed the next
     * applyScroll step, and a negative trimOffsetUs also moves draw's lookup start earlier.
     */
    protected var trimPx: Int = 0
    protected var trimOffsetUs: Long = 0L
    private var selectionChangedListener: ((Boolean, Int?) -> Unit)? = null
    private var layerTrimParamListener: ((TrimTimelineLayer.LayerTrimParam) -> Unit)? = null
    private var timelineChangedListener: ((Long, Boolean, Boolean, Boolean) -> Unit)? = null
    private var indexSelectedListener: ((Int?) -> Unit)? = null

    @set:JvmName("assignMenuType") // setMenuType is EditMediaNavigatorBridge's (TimelineNavigator)
    var menuType: EditorMenuType = menuType

    protected var layoutTop: Float = dpToPx(2f)

    /**
     * The scale in microseconds per pixel. The setter clamps it to [FRAME_STEP_US, 400000] and
     * recomputes halfVisibleDurationUs. With centerX 540 and 20000 us/px, half the view spans
     * 10,800,000 us.
     */
    var usPerPx: Long = 20000L
        set(value) {
            val minStep = FRAME_STEP_US
            field = if (value < minStep) {
                minStep
            } else if (value > 400000L) {
                400000L
            } else {
                value
            }
            halfVisibleDurationUs = centerX * field
            redraw()
        }

    private val textPaint = Paint()

    /**
     * When the menu type is not trimmable, the setter stores NAN and notifies nobody. Otherwise
     * the listener receives true exactly when the new mode is NAN, and it is called before the
     * field changes, so reading dragMode inside the listener still gives the old mode.
     */
    protected var dragMode: DragMode = DragMode.NAN
        set(value) {
            if (!isTrimmable()) {
                field = DragMode.NAN
                return
            }
            trimModeListener?.invoke(value == DragMode.NAN)
            field = value
        }

    /**
     * trackRect is shared and rewritten for every item in drawItems, where it is clipped to the
     * view. itemRect keeps the unclipped bounds. clipReorderController receives both by reference
     * as clipRect and drawRect.
     */
    protected val trackRect = RectF()
    protected val items: MutableList<TimelineDrawData> = ArrayList()
    private val srcRect = Rect()
    private val dstRect = RectF()
    protected val trackSpacing: Float = dpToPx(2f)
    protected open val trackHeight: Float = dpToPx(52f)

    init {
        dpToPx(16f)
    }

    /**
     * This pixel gap is left at the start of every item except the first one, so neighbouring
     * clips are drawn apart.
     */
    protected var itemGap: Int = dpToPx(4f).toInt()
    protected val cornerRadius: Float = dpToPx(2f)
    protected val roundRectPaint = Paint()
    /**
     * Its SRC_IN xfermode, set in init, keeps thumbnail pixels only where the canvas is already
     * painted. Thumbnails are therefore clipped to the rounded shape that drawLayer draws first.
     */
    private val bitmapPaint = Paint()
    protected val itemRect = RectF()
    protected val strokePaint = Paint()

    /**
     * Used for solid fills of blank clips in drawThumbnails, and lent to clipReorderController as
     * fillPaint.
     */
    private val colorPaint: Paint by lazy { Paint() }

    /**
     * The renderer is chosen once, from the constructor's menu type. Assigning menuType later does
     * not replace it.
     */
    protected val overlayDrawer: OverlayDrawer = when (this.menuType) {
        EditorMenuType.NONE,
        EditorMenuType.TRANSITION -> TransitionRenderer(context, infoAdapter)
        else -> NoOpOverlayRenderer()
    }

    /**
     * The state object reads the navigator's live fields on every call, so the overlay always
     * follows the current scroll position and scale.
     */
    private val playbackOverlay: PlaybackTimelineOverlay =
        PlaybackTimelineOverlay(context, object : PlaybackTimelineOverlay.PlaybackState {
            override fun getCurrentTime(): Long {
                return currentTimeUs
            }

            override fun getPixelScale(): Long {
                return usPerPx
            }

            override fun getTotalDuration(): Long {
                return FRAME_STEP_US
            }

            override fun getEndTime(): Long {
                return totalDurationUs
            }

            override fun getRightEdge(): Int {
                return centerX
            }

            override fun getLeftEdge(): Int {
                return viewWidth
            }

            override fun getStartTime(): Long {
                return 0L
            }
        })
    /**
     * draw paints this overlay on every frame, and the seek-frame touch handling hit-tests it.
     * When it is null, both steps are skipped.
     */
    protected var activeOverlay: PlaybackTimelineOverlay? = playbackOverlay

    /**
     * The host exposes the coordinate conversions and writes currentTimeUs through setOffsetUs.
     * Its scrollBy routes back into applyScroll, so scrolling driven by the controller goes
     * through the same trim and clamp path as finger scrolling. onFling offers every scroll to
     * this controller first.
     */
    private val trimScrollController: TrimScrollController =
        TrimScrollController(object : TrimScrollController.TrimHost {
            override val currentTimeUs: Long
                get() = this@TimelineNavigator3.currentTimeUs

            override fun timeToPixel(l1: Long): Double {
                return positionOf(l1)
            }

            override val viewWidth: Int
                get() = this@TimelineNavigator3.viewWidth

            override fun getPixelsPerUs(l: Long): Double {
                return lengthOf(l)
            }

            override fun pixelsToUs(i: Int): Long {
                return pxToTimeUs(i)
            }

            override val trimDelta: Long
                get() = trimOffsetUs

            override val selectedTrimSide: DragMode
                get() = dragMode

            override fun setOffsetUs(l: Long) {
                this@TimelineNavigator3.currentTimeUs = l
            }

            override fun getPlaybackRange(trimMode: DragMode): Triple<Long, Long, Long>? {
                return getTrimRangeUs(trimMode)
            }

            override fun scrollBy(trimDelta: Float, l: (Long) -> Unit) {
                applyScroll(trimDelta, l)
            }
        })

    /**
     * The adapter hands over items, trackRect, itemRect and both paints by reference, so the
     * controller draws with the navigator's own geometry. Its setDragging toggles isClipDragging,
     * which switches the draw path.
     */
    val clipReorderController: ClipReorderController =
        ClipReorderController(infoAdapter, object : ClipReorderController.TimelineAdapter {
            override val currentTime: Long
                get() = currentTimeUs

            override fun timeToX(timeUs: Long): Double {
                return positionOf(timeUs)
            }

            override val scrollOffset: Int
                get() = centerX

            override val viewWidth: Int
                get() = this@TimelineNavigator3.viewWidth

            override fun pxToTime(px: Int): Long {
                return pxToTimeUs(px)
            }

            override fun invalidate() {
                this@TimelineNavigator3.redraw()
            }

            override val items: List<TimelineDrawData>
                get() = this@TimelineNavigator3.items

            override fun setPosition(l: Long) {
                currentTimeUs = l
            }

            override val clipRect: RectF
                get() = trackRect

            override val drawRect: RectF
                get() = itemRect

            override val isScrollable: Boolean
                get() = isClipDragging

            override fun getVideoFrame(filePath: String, l: Long): Bitmap? {
                return frameThumbnailProvider?.getCutoffThumbnail(filePath, l)
            }

            override fun setDragging(dragging: Boolean) {
                isClipDragging = dragging
            }

            override fun getImageBitmap(filePath: String): Bitmap? {
                return getFileThumbnail(filePath)
            }

            override fun getBackgroundThumbnail(resId: Int): Bitmap? {
                return getResourceThumbnail(resId)
            }

            override val fillPaint: Paint
                get() = colorPaint

            override val bitmapPaint: Paint
                get() = this@TimelineNavigator3.bitmapPaint
        })

    /**
     * Paints the rounded, opaque shape that the SRC_IN bitmapPaint then fills with thumbnails.
     * Subclasses can swap drawLayer to change that shape per item index.
     */
    private val defaultDrawLayer: (Int, RectF, Canvas) -> Unit = { _, roundRectF, canvas ->
        canvas.drawRoundRect(roundRectF, cornerRadius, cornerRadius, roundRectPaint)
    }
    protected var drawLayer: (Int, RectF, Canvas) -> Unit = defaultDrawLayer

    /**
     * The pool is created on the first background decode and grows as needed, one thread per
     * concurrent thumbnail load.
     */
    private val executor: ThreadPoolExecutor by lazy {
        Executors.newCachedThreadPool() as ThreadPoolExecutor
    }

    // Cache keys whose thumbnails are currently being decoded in the background
    private val loadingKeys: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    /**
     * Serves non-individual mode. A selection counts as trimmable only when the menu allows
     * trimming and an index is present. Layer changes are dropped when the menu is not trimmable;
     * otherwise they go to the public listener first and then to handleLayerChanged.
     */
    protected val timelineListener: TimelineListener = object : TimelineListener {
        override fun onIndexSelected(index: Int?) {
            onSelectionStateChanged(isTrimmable() && index != null)
            indexSelectedListener?.invoke(index)
        }

        override fun changeTimeline(timeUs: Long, fromUser: Boolean, forceUpdate: Boolean, isTrimming: Boolean) {
            timelineChangedListener?.invoke(timeUs, fromUser, forceUpdate, isTrimming)
        }

        override fun onLayerChanged(index: Int, timeUs: Long, fromUser: Boolean) {
            if (!isTrimmable()) {
                return
            }
            layerChangedListener?.invoke(index, timeUs, fromUser)
            handleLayerChanged(index, timeUs, fromUser)
        }

        override fun onLayerParamChanged(layerTrimParam: TrimTimelineLayer.LayerTrimParam) {
            layerTrimParamListener?.invoke(layerTrimParam)
        }

        override fun onSelectionChanged(selected: Boolean, index: Int?) {
            selectionChangedListener?.invoke(selected, index)
        }
    }

    /**
     * Serves individual-trim mode. Compared with timelineListener, it forwards only the time and
     * fromUser of timeline changes, reports layer changes to layerClipChangedListener, and ignores
     * layer parameter changes.
     */
    protected val layerTimelineListener: TimelineListener = object : TimelineListener {
        override fun onIndexSelected(index: Int?) {
            onSelectionStateChanged(isTrimmable() && index != null)
            layerIndexSelectedListener?.invoke(index)
        }

        override fun changeTimeline(timeUs: Long, fromUser: Boolean, forceUpdate: Boolean, isTrimming: Boolean) {
            layerTimelineChangedListener?.invoke(timeUs, fromUser)
        }

        override fun onLayerChanged(index: Int, timeUs: Long, fromUser: Boolean) {
            if (!isTrimmable()) {
                return
            }
            layerClipChangedListener?.invoke(index, timeUs, fromUser)
            handleLayerChanged(index, timeUs, fromUser)
        }

        override fun onSelectionChanged(selected: Boolean, index: Int?) {
            selectionChangedListener?.invoke(selected, index)
        }

        override fun onLayerParamChanged(layerTrimParam: TrimTimelineLayer.LayerTrimParam) {
        }
    }

    var drawingState: TrackType2 = TrackType2.NoneTrack
        /**
         * The listener is called before the field is stored, so reading drawingState inside it
         * still returns the previous state.
         */
        protected set(value) {
            drawingStateListener?.invoke(value)
            field = value
        }

    init {
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.isAntiAlias = true
        textPaint.alpha = 127
        textPaint.textSize = dpToPx(11f)

        roundRectPaint.isAntiAlias = true
        roundRectPaint.color = Color.WHITE

        bitmapPaint.isAntiAlias = false
        bitmapPaint.color = Color.WHITE
        bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.WHITE
        strokePaint.isAntiAlias = true
        strokePaint.strokeWidth = dpToPx(2f)

        // This runs in the base initializer, before any subclass properties are initialized. An
        // override of getInitialIndex must therefore not depend on subclass state. A negative
        // result selects nothing.
        val initialIndex = getInitialIndex()
        if (initialIndex >= 0) {
            selectItem(initialIndex)
        }
    }

    /**
     * Returns the cached bitmap, or null while the decode is still pending. Only one background
     * decode is queued per key, because loadingKeys is checked and filled on the calling thread.
     * The first draw gets null, and the later postRedraw repaints once the bitmap is cached.
     */
    private fun getFileThumbnail(filePath: String): Bitmap? {
        val key = "file-$filePath"
        val cached = thumbnailCache.get(key)
        var bitmap = cached
        if (cached == null || cached.isRecycled) {
            if (loadingKeys.contains(key)) {
                return null
            }
            loadingKeys.add(key)
            executor.submit(Runnable {
                val options = BitmapFactory.Options()
                // This first pass reads only the image bounds into options; no pixels are
                // allocated.
                options.inJustDecodeBounds = true
                ImageUtils.decodeUriBitmapWithOptions(PluginConfig.appContext, FileUri.getOrCreate(filePath).uri, options)
                options.inJustDecodeBounds = false
                val targetSize = 34f.dpToPx(context).toInt()
                val outWidth = options.outWidth
                // The image is scaled down only when both sides exceed the target height. Smaller
                // images are decoded at full size.
                val loaded: Bitmap? = if (outWidth > targetSize && options.outHeight > targetSize) {
                    val outHeight = options.outHeight
                    // This width keeps the aspect ratio at the target height. For example, a
                    // 4000x3000 image with a 102 px target gives 136 px.
                    val scaledWidth = (outWidth.toFloat() / outHeight * targetSize).toInt()
                    var rotation = 0
                    try {
                        rotation = ImageUtils.getExifRotation(FileUri.getOrCreate(filePath).uri)
                    } catch (e: Exception) {
                    }
                    // Subsampling during decode cuts memory before the exact resize that follows.
                    options.inSampleSize = BitmapSampler.calculateSampleSizeHalved(options.outWidth, options.outHeight, scaledWidth, targetSize)
                    val decoded = ImageUtils.decodeUriBitmapWithOptions(PluginConfig.appContext, FileUri.getOrCreate(filePath).uri, options)
                    if (decoded != null) {
                        // The rotation is applied after scaling, so the target size is computed
                        // from the unrotated bounds. Any failure while reading EXIF leaves the
                        // rotation at 0.
                        var scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, targetSize, false)
                        if (rotation != 0) {
                            scaled = ImageUtils.rotateBitmap(scaled, rotation)
                        }
                        scaled
                    } else {
                        null
                    }
                } else {
                    ImageUtils.decodeUriBitmap(PluginConfig.appContext, FileUri.getOrCreate(filePath).uri)
                }
                bitmap = loaded
                // Once the bitmap is stored, removing the key lets a later recycle trigger a fresh
                // decode, and the posted redraw picks up the cached bitmap.
                if (loaded != null) {
                    thumbnailCache.put(key, loaded)
                    loadingKeys.remove(key)
                    postRedraw()
                }
            })
        }
        return bitmap
    }

    /**
     * Registers two listeners per file. The load listener refreshes the item's frame times and
     * redraws only when the item overlaps the visible window. For example, at time 10 s with a 5 s
     * half-window, the item must start by 15 s and end after 5 s. The lazy-load listener marks
     * thumbnails ready and always redraws.
     */
    private fun requestThumbnails(provider: VideoThumbnailCache, info: MediaPlayInfo) {
        provider.addLoadListener(info.filepath) {
            val index = items.indexOfFirst { it.mediaHashId == info.hash }
            if (index != -1) {
                val item = items[index]
                item.updateThumbnailTimes(provider.getFrameTimes(info.filepath))
                if (item.timelineKeyUs <= currentTimeUs + halfVisibleDurationUs && item.timelineEndUs >= currentTimeUs - halfVisibleDurationUs) {
                    postRedraw()
                }
            }
        }
        provider.addLazyLoadListener(info.filepath) {
            thumbnailsReady = true
            val index = items.indexOfFirst { it.mediaHashId == info.hash }
            if (index != -1) {
                items[index].updateThumbnailTimes(provider.getFrameTimes(info.filepath))
                postRedraw()
            }
        }
        // Warm up the background thumbnail of blank clips
        if (info.videoResolution.isBlank) {
            // Calling these ahead of time only queues the background decodes; the results are
            // ignored here.
            when (val backgroundData = info.transform.backgroundData) {
                is BackgroundGradientColor -> getResourceThumbnail(backgroundData.thumbnailResId)
                is BackgroundPattern -> getResourceThumbnail(backgroundData.thumbnailResId)
                is BackgroundImport -> getFileThumbnail(backgroundData.filePath)
            }
        }
    }

    /**
     * Decodes synchronously through the provider on the calling thread and caches the result under
     * a key built from path and time. bindPlayer must have run first.
     */
    private fun getFrameBitmap(filePath: String, timeUs: Long): Bitmap? {
        val key = "$filePath-$timeUs"
        var bitmap = thumbnailCache.get(key)
        if (bitmap == null || bitmap.isRecycled) {
            bitmap = frameThumbnailProvider!!.getThumbnail(filePath, timeUs)
            if (bitmap != null) {
                thumbnailCache.put(key, bitmap)
            }
        }
        return bitmap
    }

    /**
     * Chooses the source by file state: the shared error image for empty files, a background image
     * or a color for blank clips, and otherwise a video frame. For color backgrounds it returns
     * null after calling drawColor, so the caller paints the rect instead of tiling.
     */
    private fun getThumbnail(info: MediaPlayInfo, filePath: String, timeUs: Long, drawColor: (Int) -> Unit): Bitmap? {
        var bitmap: Bitmap? = null
        if (info.videoResolution.isEmptyFile) {
            // The decoded image is kept in the companion object, so every navigator instance
            // shares one copy.
            if (errorBitmap == null) {
                errorBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_common_clip_error)
            }
            // For blank clips without a matching background type, drawColor receives a fixed
            // fallback color.
            bitmap = errorBitmap!!
        } else if (info.videoResolution.isBlank) {
            when (val backgroundData = info.transform.backgroundData) {
                is BackgroundGradientColor -> bitmap = getResourceThumbnail(backgroundData.thumbnailResId)
                is BackgroundPattern -> bitmap = getResourceThumbnail(backgroundData.thumbnailResId)
                is BackgroundImport -> bitmap = getFileThumbnail(backgroundData.filePath)
                is BackgroundColor -> drawColor(backgroundData.value)
                else -> drawColor(Color.parseColor("#222222"))
            }
        } else {
            bitmap = getFrameBitmap(filePath, timeUs)
        }
        return bitmap
    }

    /**
     * Works like getFileThumbnail but decodes an app resource, keyed by its id, with no EXIF
     * rotation.
     */
    private fun getResourceThumbnail(resId: Int): Bitmap? {
        val key = resId.toString()
        val cached = thumbnailCache.get(key)
        var bitmap = cached
        if (cached == null || cached.isRecycled) {
            if (loadingKeys.contains(key)) {
                return null
            }
            loadingKeys.add(key)
            executor.submit(Runnable {
                val targetSize = 34f.dpToPx(context).toInt()
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.resources, resId, options)
                options.inJustDecodeBounds = false
                val outWidth = options.outWidth
                val loaded: Bitmap? = if (outWidth > targetSize && options.outHeight > targetSize) {
                    val outHeight = options.outHeight
                    val scaledWidth = (outWidth.toFloat() / outHeight * targetSize).toInt()
                    options.inSampleSize = BitmapSampler.calculateSampleSizeHalved(outWidth, outHeight, scaledWidth, targetSize)
                    Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(context.resources, resId, options),
                        scaledWidth, targetSize, false
                    )
                } else {
                    BitmapFactory.decodeResource(context.resources, resId)
                }
                bitmap = loaded
                if (loaded != null) {
                    thumbnailCache.put(key, loaded)
                    loadingKeys.remove(key)
                    postRedraw()
                }
            })
        }
        return bitmap
    }

    /**
     * Returns false only when no provider is bound. A hash that is already present only
     * re-registers the thumbnail listeners, so no duplicate items appear. New items are re-sorted
     * by timeline key, which the floor search in drawItems relies on.
     */
    private fun addItem(info: MediaPlayInfo, provider: VideoThumbnailCache?): Boolean {
        if (provider == null) {
            return false
        }
        // Frame times are deduplicated and sorted because drawThumbnails searches and walks them
        // in order.
        val thumbnailTimes = provider.getFrameTimes(info.filepath)?.distinct()?.sortedBy { it }
        val index = items.indexOfFirst { it.mediaHashId == info.hash }
        if (index != -1) {
            requestThumbnails(provider, info)
            return true
        }
        val item = TimelineDrawData(info.hash, thumbnailTimes, infoAdapter)
        items.add(item)
        items.sortBy { it.timelineKeyUs }
        // Empty files have no frames, so they get one time, 0, which getThumbnail turns into the
        // error image. They also count as ready immediately.
        if (info.videoResolution.isEmptyFile) {
            thumbnailsReady = true
            item.updateThumbnailTimes(listOf(0L))
            postRedraw()
            return true
        }
        requestThumbnails(provider, info)
        return true
    }

    /**
     * Does nothing without a listener. A hit on the previous control reports true and a hit on the
     * next control reports false, along with isDown: true from touch start and null from onDown.
     */
    private fun touchInsideSeekFrame(x: Float, y: Float, isDown: Boolean? = null): Boolean {
        val listener = seekFrameTouchListener ?: return false
        if (activeOverlay?.hitTestPrev(x, y) == true) {
            listener(true, isDown)
            return true
        }
        if (activeOverlay?.hitTestNext(x, y) == true) {
            listener(false, isDown)
            return true
        }
        return false
    }

    /**
     * The aligner is built once with a 20 px threshold. Later calls only move its target to the
     * new position.
     */
    private fun setupMagnet(position: Float) {
        if (magneticAligner == null) {
            magneticAligner = MagneticAligner(
                MagneticAligner.MagneticConfig(
                    MagneticAligner.HitDirection.VARIANT,
                    position,
                    20f,
                    MagneticAligner.MagneticDirection.HORIZONTAL,
                    MagneticAligner.MagneticMode.NORMAL,
                )
            )
        }
        val aligner = magneticAligner!!
        aligner.setTarget(MagneticAligner.HitDirection.VARIANT, position)
    }

    /**
     * Submits the proposed start and delta, reads back the aligner's adjusted values, and
     * hit-tests their sum against the target. It returns the snapped position, or null when there
     * is no snap or no aligner, so the caller can fall back.
     */
    private fun snapMagnet(start: Float, delta: Float): Float? {
        magneticAligner?.submitEvent(MagneticAligner.MagneticEvent.MagneticPosition(start, delta))
        var snappedStart = start
        magneticAligner?.getPosition()?.let { snappedStart = it }
        var snappedDelta = delta
        magneticAligner?.getOffset()?.let { snappedDelta = it }
        val target = snappedStart + snappedDelta
        val result = magneticAligner?.hitTest(MagneticAligner.HitQuery(MagneticAligner.HitDirection.VARIANT, target))
        return result?.snapPosition
    }

    /**
     * Converts a pixel displacement to time and caps it. Moving left is limited to minUs and
     * moving right to maxUs, and the pixel value is recomputed on a cap. For example, at 20000
     * us/px, -10 px is -200000 us; with minUs 100000 the result is (-5 px, -100000 us).
     */
    private fun clampLeftTrim(delta: Float, minUs: Long, maxUs: Long): Pair<Float, Long> {
        var px = delta
        val timeUs: Long
        val deltaUs = deltaToTimeUs(delta)
        if (delta < 0f && minUs < -deltaUs) {
            timeUs = -minUs
            px = lengthOf(timeUs).toFloat()
        } else if (!(delta > 0f) || maxUs >= deltaUs) {
            timeUs = deltaUs
        } else {
            timeUs = maxUs
            px = lengthOf(maxUs).toFloat()
        }
        return px to timeUs
    }

    /**
     * The mirror of clampLeftTrim. For example, at 20000 us/px, +10 px is 200000 us; with maxUs
     * 150000 the result is (7.5 px, 150000 us).
     */
    private fun clampRightTrim(delta: Float, minUs: Long, maxUs: Long): Pair<Float, Long> {
        var px = delta
        val timeUs: Long
        val deltaUs = deltaToTimeUs(delta)
        if (delta > 0f && maxUs < deltaUs) {
            timeUs = maxUs
            px = lengthOf(maxUs).toFloat()
        } else if (!(delta < 0f) || minUs >= -deltaUs) {
            timeUs = deltaUs
        } else {
            timeUs = -minUs
            px = lengthOf(timeUs).toFloat()
        }
        return px to timeUs
    }

    /**
     * Walks items from the floor index of startTimeUs and computes each item's unclipped and
     * clipped rects. The time range is cut down to the visible part before drawContent is called.
     * Drawing stops when drawContent reports that the right edge was reached, or after the last
     * item. Without drawContent, it stops at the first item whose left edge lies beyond the view.
     */
    private fun drawItems(
        canvas: Canvas,
        startTimeUs: Long,
        onItemRect: ((Int, RectF) -> Unit)?,
        drawContent: ((Canvas, Int, RectF, LongRange, MediaPlayInfo) -> Boolean)?,
        drawDecoration: (Canvas, Int, Int?, RectF, RectF) -> Unit,
    ) {
        var index = SortedKeySearch.findFloorIndex(startTimeUs, items)
        val lastIndex = items.lastIndex
        if (index <= lastIndex) {
            while (true) {
                // The first item gets no gap. Every other item starts itemGap pixels later, in
                // both pixels and time.
                val gap = if (index == 0) 0 else itemGap
                val item = items[index]
                val info = item.mediaPlayInfo
                if (info != null) {
                    var rangeStartUs = item.timelineKeyUs + pxToTimeUs(gap)
                    var rangeEndUs = item.timelineEndUs
                    trackRect.left = (positionOf(item.timelineKeyUs) + gap).toFloat()
                    trackRect.right = positionOf(rangeEndUs).toFloat()
                    itemRect.set(trackRect)
                    onItemRect?.invoke(index, itemRect)
                    val left = trackRect.left
                    // Clipping the left edge moves the range start later, because left is
                    // negative. For example, -50 px at 20000 us/px adds 1,000,000 us.
                    if (left < 0f) {
                        rangeStartUs -= pxToTimeUs(left.toInt())
                        trackRect.left = 0f
                    }
                    // The time range end is shortened by the pixel overflow past the view width.
                    if (trackRect.right > viewWidth) {
                        rangeEndUs -= pxToTimeUs((trackRect.right - viewWidth).toInt())
                        trackRect.right = viewWidth.toFloat() + 10
                    }
                    val reachedEnd = if (drawContent != null) {
                        drawContent(canvas, index, trackRect, LongRange(rangeStartUs, rangeEndUs), info)
                    } else {
                        itemRect.left > viewWidth
                    }
                    // The previous item's hash lets decorations draw the join between clips. The
                    // first item gets null.
                    val previousHash = if (index == 0) null else items[index - 1].mediaHashId
                    drawDecoration(canvas, item.mediaHashId, previousHash, itemRect, trackRect)
                    if (reachedEnd) {
                        return
                    }
                }
                if (index == lastIndex) {
                    return
                }
                index++
            }
        }
    }

    /**
     * Tiles thumbnails across one item. Frame times are source times, so dividing by speed gives
     * playback time. It starts at the frame covering the visible start and repeats each frame's
     * bitmap at its scaled width until the next frame's start. It returns true only when a frame's
     * tiles reach the view's right edge, which tells drawItems to stop.
     */
    private fun drawThumbnails(canvas: Canvas, index: Int, rect: RectF, range: LongRange, info: MediaPlayInfo): Boolean {
        val item = items[index]
        val itemInfo = item.mediaPlayInfo ?: return false
        var drawn = false
        val rangeStartUs = range.first
        val rangeEndUs = range.last
        val times = item.subDrawData ?: return false
        val filePath = itemInfo.filepath
        val speed = itemInfo.speed
        val lastIndex = times.lastIndex
        // findIndex converts the visible start back to source time to pick the frame that covers
        // it.
        var timeIndex = SortedKeySearch.findIndex(itemInfo.getVisibleOriginalPresentationTimeUs(rangeStartUs - item.offsetUs), times)
        if (timeIndex <= lastIndex) {
            var thumbWidth: Int? = null
            var thumbDurationUs = 0L
            var drawnUntilUs = Long.MIN_VALUE
            var thumbHeight = 0
            var scaledWidth = 0
            drawn = false
            while (true) {
                if (times.isEmpty()) {
                    return drawn
                }
                // A first frame that starts after 0 is stretched back to the clip start, so no gap
                // is left before it.
                val frameStartUs = if (timeIndex == 0 && times[timeIndex] != 0L) {
                    0L
                } else {
                    (times[timeIndex].toDouble() / speed).toLong()
                }
                // The last frame runs to the clip's playback end minus half the right transition
                // for videos, and to the range end for other media.
                val frameEndUs = if (timeIndex == lastIndex) {
                    if (itemInfo.videoResolution.isVideo) {
                        (itemInfo.endTimeUs / speed).toLong() - itemInfo.halfRightTransitionDuration
                    } else {
                        rangeEndUs
                    }
                } else {
                    (times[timeIndex + 1].toDouble() / speed).toLong()
                }
                val bitmap = getThumbnail(info, filePath, times[timeIndex]) { color ->
                    colorPaint.color = color
                    canvas.drawRect(rect, colorPaint)
                }
                if (bitmap != null) {
                    // The tile size is taken from the first bitmap and reused for every frame of
                    // this item. For example, a 136x102 bitmap in a 156 px tall rect gives 208 px
                    // tiles, which is 4,160,000 us at 20000 us/px.
                    if (thumbWidth == null) {
                        thumbWidth = bitmap.width
                        thumbHeight = bitmap.height
                        scaledWidth = (thumbWidth * rect.height() / thumbHeight).toInt()
                        thumbDurationUs = pxToTimeUs(scaledWidth)
                    }
                    val baseUs: Long
                    var cursorUs: Long
                    if (itemInfo.videoResolution.isVideo) {
                        baseUs = itemInfo.visibleOffsetTime - (itemInfo.visiblePlayStartTimeUs / speed).toLong() + item.offsetUs
                        cursorUs = baseUs + frameStartUs
                    } else {
                        val offsetUs = itemInfo.visibleOffsetTime + item.offsetUs
                        // When the item has a negative trim start, tiling begins at the visible
                        // range start instead of at the frame start.
                        cursorUs = if (item.trimStartUs < 0L) {
                            rangeStartUs
                        } else {
                            offsetUs + frameStartUs
                        }
                        baseUs = offsetUs.coerceAtLeast(0L)
                    }
                    var endUs = baseUs + frameEndUs
                    if (endUs > rangeEndUs) {
                        endUs = rangeEndUs
                    }
                    // Spans that end no later than what is already drawn are skipped, so
                    // consecutive frames don't paint over each other.
                    if (drawnUntilUs < endUs) {
                        val endX = positionOf(endUs)
                        var skipPx: Double
                        // When the cursor lies before the visible start, the skipped distance
                        // modulo the tile width keeps the tiles in phase. For example, 500 px
                        // skipped with 208 px tiles crops 84 px from the first tile.
                        if (cursorUs < rangeStartUs) {
                            val skippedPx = lengthOf(rangeStartUs - cursorUs)
                            val widthPx = scaledWidth.toDouble()
                            skipPx = skippedPx % widthPx
                            srcRect.set((thumbWidth * skipPx / widthPx).toInt(), 0, thumbWidth, thumbHeight)
                            cursorUs = rangeStartUs
                        } else {
                            srcRect.set(0, 0, thumbWidth, thumbHeight)
                            skipPx = 0.0
                        }
                        var x = positionOf(cursorUs)
                        val skipUs = pxToTimeUs(skipPx.toInt())
                        // The loop runs at least once. Tiles entirely left of 0 are not drawn, but
                        // they still advance the cursor.
                        do {
                            val widthPx = scaledWidth.toDouble()
                            val nextX = x + widthPx - skipPx
                            drawn = true
                            if (nextX > endX) {
                                val right = endX.toFloat()
                                if (nextX > 0.0) {
                                    val left = x.toFloat()
                                    if (right > left) {
                                        // Crop the last thumbnail at the end of the visible range
                                        srcRect.right = srcRect.left + (thumbWidth * ((endX - x) / widthPx)).toInt()
                                        dstRect.set(left, rect.top, right, rect.bottom)
                                        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint)
                                    }
                                }
                                break
                            }
                            if (nextX > 0.0) {
                                val right = nextX.toFloat()
                                val left = x.toFloat()
                                if (right > left) {
                                    dstRect.set(left, rect.top, right, rect.bottom)
                                    canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint)
                                }
                            }
                            // Only the first tile was shortened by skipPx, so after it the cursor
                            // advances by whole tiles.
                            cursorUs += thumbDurationUs - skipUs
                            x += widthPx - skipPx
                            if (skipPx != 0.0) {
                                srcRect.left = 0
                                skipPx = 0.0
                            }
                        } while (cursorUs < endUs)
                        // drawn survives only if this frame reached the view's right edge.
                        // Otherwise the next frame continues the item.
                        if (!(endX >= viewWidth)) {
                            drawn = false
                        }
                        if (endX >= rect.right || drawn) {
                            return drawn
                        }
                        drawnUntilUs = endUs
                    }
                }
                if (timeIndex == lastIndex) {
                    return drawn
                }
                timeIndex++
            }
        }
        return drawn
    }

    /**
     * Always returns true, so the gesture counts as consumed even when a trim lock or a missing
     * trim range ignores it. getTrimRangeUs supplies (min, max, base): min and max bound the
     * offset, and base is the time the offset is added to.
     */
    private fun applyScroll(delta: Float, appliedTrimTimeline: ((Long) -> Unit)?): Boolean {
        when (dragMode) {
            DragMode.LEFT_TRIM -> {
                if (infoAdapter.isTrimLocked()) {
                    return true
                }
                val trimRange = getTrimRangeUs(dragMode) ?: return true
                val minUs = trimRange.first
                val maxUs = trimRange.second
                val baseUs = trimRange.third
                val selectedIndex = items.indexOfFirst { it.mediaHashId == selectedHash }
                // Individual trim needs a selected item that exists. Otherwise the shared trim
                // path below is used.
                if (isIndividualTrim() && selectedIndex != -1) {
                    val item = items[selectedIndex]
                    if (item.mediaPlayInfo != null) {
                        // The magnet target is the trimPx value that puts the clip's start edge
                        // under the playhead. That value is the pixel distance from the clip start
                        // to the current time.
                        setupMagnet(lengthOf(currentTimeUs - item.mediaPlayInfo!!.offsetTimeUs).toFloat())
                    }
                    // The scroll distance is subtracted, so the handle follows the finger. Without
                    // a magnet snap the raw sum is clamped.
                    val snapped = snapMagnet(trimPx.toFloat(), -delta)
                    val (px, timeUs) = clampLeftTrim(snapped ?: (trimPx - delta), minUs, maxUs)
                    trimPx = px.toInt()
                    trimOffsetUs = timeUs
                    // The selected item previews the new start, and every earlier item receives
                    // the same shift.
                    item.applyStartTrim(timeUs)
                    for (i in 0 until selectedIndex) {
                        items[i].applyShift(trimOffsetUs)
                    }
                    val info = item.mediaPlayInfo ?: return true
                    appliedTrimTimeline?.invoke(baseUs + trimOffsetUs)
                    // Reports the new start in source time. For example, at speed 2 a 500000 us
                    // offset adds 1,000,000 us to the visible play start.
                    trimTimeChangedListener?.invoke(item.mediaHashId, info.visiblePlayStartTimeUs + (trimOffsetUs * info.speed).toLong())
                } else {
                    // Here the magnet aims at the playhead relative to baseUs. If it doesn't snap,
                    // the subclass snapLeftTrim hook is tried.
                    setupMagnet(lengthOf(currentTimeUs - baseUs).toFloat())
                    prepareTrimSnap(baseUs, true)
                    val snapped = snapMagnet(trimPx.toFloat(), -delta) ?: snapLeftTrim(trimPx.toFloat(), -delta)
                    val (px, timeUs) = clampLeftTrim(snapped ?: (trimPx - delta), minUs, maxUs)
                    trimPx = px.toInt()
                    trimOffsetUs = timeUs
                    appliedTrimTimeline?.invoke(timeUs + baseUs)
                    timelineListener.changeTimeline(baseUs + trimOffsetUs, isTrimming = true)
                }
            }
            DragMode.RIGHT_TRIM -> {
                if (infoAdapter.isTrimLocked()) {
                    return true
                }
                val trimRange = getTrimRangeUs(dragMode) ?: return true
                val minUs = trimRange.first
                val maxUs = trimRange.second
                val baseUs = trimRange.third
                val selectedIndex = items.indexOfFirst { it.mediaHashId == selectedHash }
                if (isIndividualTrim() && selectedIndex != -1) {
                    val item = items[selectedIndex]
                    if (item.mediaPlayInfo != null) {
                        // The magnet target is measured from the clip's end instead of its start.
                        setupMagnet(lengthOf(currentTimeUs - item.mediaPlayInfo!!.worldEndTimeUs).toFloat())
                    }
                    val snapped = snapMagnet(trimPx.toFloat(), -delta)
                    val (px, timeUs) = clampRightTrim(snapped ?: (trimPx - delta), minUs, maxUs)
                    trimPx = px.toInt()
                    trimOffsetUs = timeUs
                    item.applyEndTrim(timeUs)
                    // For an end trim, the items after the selected one are shifted instead of the
                    // earlier ones.
                    for (i in selectedIndex + 1..items.lastIndex) {
                        items[i].applyShift(trimOffsetUs)
                    }
                    val info = item.mediaPlayInfo ?: return true
                    appliedTrimTimeline?.invoke(baseUs + trimOffsetUs)
                    trimTimeChangedListener?.invoke(item.mediaHashId, info.visiblePlayEndTimeUs + (trimOffsetUs * info.speed).toLong())
                } else {
                    setupMagnet(lengthOf(currentTimeUs - baseUs).toFloat())
                    prepareTrimSnap(baseUs, false)
                    val snapped = snapMagnet(trimPx.toFloat(), -delta) ?: snapRightTrim(trimPx.toFloat(), -delta)
                    val (px, timeUs) = clampRightTrim(snapped ?: (trimPx - delta), minUs, maxUs)
                    trimPx = px.toInt()
                    trimOffsetUs = timeUs
                    appliedTrimTimeline?.invoke(timeUs + baseUs)
                    timelineListener.changeTimeline(baseUs + trimOffsetUs, isTrimming = true)
                }
            }
            else -> {
                // When already at the end, further forward scrolling is ignored. Otherwise the
                // time moves by the scaled distance, is clamped to [0, totalDurationUs], and goes
                // to the listener that matches the trim mode.
                val timeUs = currentTimeUs
                if (timeUs >= totalDurationUs && delta > 0f) {
                    return true
                }
                currentTimeUs = timeUs + deltaToTimeUs(delta)
                val newTimeUs = currentTimeUs
                if (newTimeUs < 0L) {
                    currentTimeUs = 0L
                } else if (newTimeUs > totalDurationUs) {
                    currentTimeUs = totalDurationUs
                }
                if (isIndividualTrim()) {
                    layerTimelineListener.changeTimeline(currentTimeUs)
                } else {
                    timelineListener.changeTimeline(currentTimeUs)
                }
            }
        }
        redraw()
        return true
    }

    fun setOnLayerClipChangedListener(listener: (Int, Long, Boolean) -> Unit) {
        layerClipChangedListener = listener
    }

    /**
     * Only proposes the new scale. For example, 20000 us/px with a scale factor of 2 gives 10000.
     * usPerPx itself changes only if the listener assigns it.
     */
    final override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        val scaledUsPerPx = (usPerPx / detector.scaleFactor).toLong()
        scaleListener?.invoke(scaledUsPerPx)
        return true
    }

    /**
     * Blocked only by an explicit scrollAllowed of false. The trim scroll controller gets the
     * first chance; otherwise the distance goes through applyScroll.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (!items.isEmpty()) {
            val allowed = scrollAllowed
            if (allowed != null && !allowed) {
                return false
            }
            if (trimScrollController.onScroll(e1, e2, distanceX, distanceY)) {
                return true
            }
            return applyScroll(distanceX, null)
        }
        return false
    }

    fun setOnTimelineChangedListener(listener: (Long, Boolean, Boolean, Boolean) -> Unit) {
        timelineChangedListener = listener
    }

    final override fun onDown(e: MotionEvent): Boolean {
        // Maps the touch x to a time around the playhead. For example, 100 px right of center at
        // 20000 us/px adds 2,000,000 us.
        val timeUs = currentTimeUs + pxToTimeUs(e.x.toInt() - centerX)
        // Priority order: a subclass item hit, then the seek-frame controls, then a held trim
        // handle (which swallows the touch), and finally onTap.
        if (onTapItem(timeUs, e.x, e.y)) {
            return true
        }
        if (touchInsideSeekFrame(e.x, e.y)) {
            return true
        }
        if (dragMode != DragMode.NAN) {
            return true
        }
        onTap(timeUs, e.x, e.y)
        return true
    }

    fun setOnLayerTimelineChangedListener(listener: (Long, Boolean) -> Unit) {
        layerTimelineChangedListener = listener
    }

    final override fun onLayout(w: Int, h: Int, oldw: Int, oldh: Int) {
        val top = layoutTop
        // A non-negative top places the track at that offset. A negative top centers it through
        // getCenteredTop. Either way, contentBottom ends one spacing below the track.
        if (top >= 0f) {
            trackRect.top = top
            trackRect.bottom = top + trackHeight
            contentBottom = (trackRect.bottom + trackSpacing).toInt()
        } else {
            trackRect.top = getCenteredTop()
            trackRect.bottom = trackRect.top + trackHeight
            contentBottom = (trackRect.bottom + trackSpacing).toInt()
        }
        halfVisibleDurationUs = centerX * usPerPx
        onLayoutChanged()
    }

    protected fun ratioToTimeUs(ratio: Double): Long {
        return (ratio * usPerPx).toLong()
    }

    /**
     * Tapping enables the navigator only when no trim handle is held, and disables it otherwise.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        setEnabled(dragMode == DragMode.NAN)
        return true
    }

    protected fun deltaToTimeUs(delta: Float): Long {
        return (delta * usPerPx).toLong()
    }

    /**
     * Ends controller scrolling and clip dragging, then reports a seek-frame release. After an
     * individual trim drag, the per-item preview trims and shifts are reset to zero, and input is
     * disabled for 200 ms if it was enabled.
     */
    override fun onTouchUp(e: MotionEvent, cancelled: Boolean) {
        trimScrollController.onScrollEnd()
        if (isClipDragging) {
            isClipDragging = false
            clipReorderController.reset()
        }
        if (seekFrameTouched) {
            seekFrameTouched = false
            val inside = activeOverlay?.hitTestPrev(e.x, e.y) == true
            seekFrameTouchListener?.invoke(inside, false)
        }
        if (selectedHash != null && dragMode != DragMode.NAN && isIndividualTrim()) {
            when (dragMode) {
                DragMode.LEFT_TRIM -> {
                    val index = items.indexOfFirst { it.mediaHashId == selectedHash }
                    if (index == -1) {
                        return
                    }
                    items[index].applyStartTrim(0L)
                    for (i in 0 until index) {
                        items[i].applyShift(0L)
                    }
                }
                DragMode.RIGHT_TRIM -> {
                    val index = items.indexOfFirst { it.mediaHashId == selectedHash }
                    if (index == -1) {
                        return
                    }
                    items[index].applyEndTrim(0L)
                    for (i in index + 1..items.lastIndex) {
                        items[i].applyShift(0L)
                    }
                }
                else -> return
            }
            if (isEnabled) {
                setEnabled(false)
                view.postDelayed({ setEnabled(true) }, 200L)
            }
        }
    }

    /**
     * Integer multiplication. For example, 50 px at 20000 us/px gives 1,000,000 us.
     */
    protected fun pxToTimeUs(px: Int): Long {
        return px * usPerPx
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        view.postDelayed(runnable, delayMillis)
    }

    final override fun bindPlayer(provider: VideoThumbnailCache) {
        // The provider is also forwarded to the subclasses that keep their own copy.
        frameThumbnailProvider = provider
        (this as? VideoTrimNavigator)?.setThumbnailProvider(provider)
        (this as? TrimLayerNavigator)?.setFrameThumbnailProvider(provider)
    }

    fun setOnScaleListener(listener: ((Long) -> Unit)?) {
        scaleListener = listener
    }

    open fun seekTo(timeUs: Long) {
        // Rounds down to the pixel grid and then to the frame step. For example, 1,234,567 us at
        // 20000 us/px becomes 1,220,000, and with an 854 us step it becomes 1,219,512. Negative
        // results become 0.
        var alignedUs = timeUs / usPerPx * usPerPx / FRAME_STEP_US * FRAME_STEP_US
        if (alignedUs < 0L) {
            alignedUs = 0L
        }
        setSeekable(true)
        // When the aligned time is unchanged, there is no scroll stop and no redraw, but the
        // navigator is still marked seekable.
        if (alignedUs == currentTimeUs) {
            return
        }
        view.stopScroll()
        currentTimeUs = alignedUs
        redraw()
    }

    /**
     * When the duration shrinks below the playhead, the playhead is pulled back to the new end
     * first.
     */
    open fun updateDuration(durationUs: Long) {
        if (totalDurationUs == durationUs) {
            return
        }
        totalDurationUs = durationUs
        if (currentTimeUs > durationUs) {
            seekTo(durationUs)
        }
        redraw()
    }

    protected fun getCenteredTop(): Float {
        return when (menuType) {
            EditorMenuType.NONE,
            EditorMenuType.MEDIA_TRIM -> {
                // For these two menus the centering also leaves room for the ruler and two
                // spacings below the track.
                val freeHeight = viewHeight - trackHeight
                (freeHeight - trackSpacing * 2f - TimelineRuler.rulerHeight()) / 2f
            }
            else -> (viewHeight - trackHeight) / 2
        }
    }

    fun setOnIndexSelectedListener(listener: (Int?) -> Unit) {
        indexSelectedListener = listener
    }

    protected fun getFirstThumbnail(drawColor: (Int) -> Unit): Bitmap? {
        val item = items.firstOrNull() ?: return null
        val info = item.mediaPlayInfo ?: return null
        val times = item.subDrawData
        // Picks the frame that covers the first item's visible start, falling back to time 0 when
        // there are no frame times.
        val timeUs = times?.getOrNull(SortedKeySearch.findIndex(info.getVisibleOriginalPresentationTimeUs(0L), times)) ?: 0L
        return getThumbnail(info, info.filepath, timeUs, drawColor)
    }

    fun setOnLayerIndexSelectedListener(listener: (Int?) -> Unit) {
        layerIndexSelectedListener = listener
    }

    protected fun positionOf(timeUs: Long): Double {
        // The playhead time maps to centerX. For example, 1 s after it at 20000 us/px maps to
        // centerX + 50.
        return centerX + lengthOf(timeUs - currentTimeUs)
    }

    fun setOnSelectionChangedListener(listener: ((Boolean, Int?) -> Unit)?) {
        selectionChangedListener = listener
    }

    fun setOnDrawingStateChangedListener(listener: ((TrackType2) -> Unit)?) {
        drawingStateListener = listener
    }

    fun setOnLayerTrimParamListener(listener: ((TrimTimelineLayer.LayerTrimParam) -> Unit)?) {
        layerTrimParamListener = listener
    }

    fun setOnTapListener(listener: () -> Unit) {
        tapListener = listener
    }

    fun setOnSeekFrameTouchListener(listener: ((Boolean, Boolean?) -> Unit)?) {
        seekFrameTouchListener = listener
    }

    /**
     * Removal by hash keeps the remaining items in sorted order. Unknown hashes are ignored
     * without a redraw.
     */
    open fun removeItem(hash: Int) {
        val index = items.indexOfFirst { it.mediaHashId == hash }
        if (index == -1) {
            return
        }
        items.removeAt(index)
        redraw()
    }

    fun setOnTrimTimeChangedListener(listener: ((Int, Long) -> Unit)?) {
        trimTimeChangedListener = listener
    }

    /**
     * Reads the current menuType, so reassigning the menu type changes trim behaviour immediately.
     */
    protected fun isTrimmable(): Boolean {
        return menuType.trimmable
    }

    fun setOnTimeChangedListener(listener: ((Long) -> Unit)?) {
        timeChangedListener = listener
    }

    fun setOnTrimModeChangedListener(listener: ((Boolean) -> Unit)?) {
        trimModeListener = listener
    }

    protected fun lengthOf(durationUs: Long): Double {
        return durationUs.toDouble() / usPerPx
    }

    fun setTrackCentered(centered: Boolean) {
        // -1 is the centered marker that onLayout checks. The size arguments are not read
        // there.
        layoutTop = if (centered) -1.0f else layerTopDp
        onLayout(0, 0, 0, 0)
        postRedraw()
    }

    /** Places the track top at top px (layerTopDp is the default) and lays the track out again. */
    fun setTimelineTop(top: Float) {
        layoutTop = top
        onLayout(0, 0, 0, 0)
        postRedraw()
    }

    open fun isIndividualTrim(): Boolean {
        return individualTrim
    }

    override fun setMediaInfo(mediaPlayInfo: MediaPlayInfo) {
        try {
            // Items whose info can no longer be resolved are dropped before the given info is
            // added or refreshed.
            items.removeAll { it.mediaPlayInfo == null }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        addItem(mediaPlayInfo, frameThumbnailProvider)
    }

    override fun setMediaInfoList(list: List<MediaPlayInfo>) {
        // An empty list leaves the existing items in place. Any other list rebuilds them from
        // scratch, in the list's order and then re-sorted.
        if (list.isEmpty()) {
            return
        }
        items.clear()
        for (info in list) {
            addItem(info, frameThumbnailProvider)
        }
    }

    final override fun createAnimator(timeUs: Long): Animator {
        // The animation distance is the pixel offset from the current playhead to the target.
        return view.animateTo(lengthOf(timeUs - currentTimeUs))
    }

    final override fun draw(canvas: Canvas) {
        // A forced redraw is consumed once and skips the readiness checks. Otherwise nothing is
        // drawn until thumbnails are ready, items exist and the view is laid out.
        if (isForceRedraw) {
            setForceRedraw(false)
        } else if (!thumbnailsReady || items.isEmpty() || !view.isLaidOut) {
            return
        }
        canvas.drawARGB(0, 0, 0, 0)
        var startUs = currentTimeUs - halfVisibleDurationUs
        if (startUs < 0L) {
            startUs = 0L
        }
        // A negative trim offset moves the lookup start earlier by that amount, so the items a
        // left trim drags into view are still found.
        val drawStartUs = if (trimOffsetUs < 0L) trimOffsetUs + startUs else startUs
        // Layer order: background, overlay, item shapes with thumbnails and decorations, the
        // subclass overlay, then a second pass for item foregrounds only.
        drawBackground(canvas, startUs)
        activeOverlay?.draw(canvas)
        if (isClipDragging) {
            clipReorderController.draw(canvas, drawStartUs, { index, roundRectF ->
                drawLayer(index, roundRectF, canvas)
            }, ::drawItemDecoration)
        } else {
            drawItems(canvas, drawStartUs, { index, roundRectF ->
                drawLayer(index, roundRectF, canvas)
            }, ::drawThumbnails, ::drawItemDecoration)
        }
        drawOverlay(canvas)
        // Without drawContent, this pass stops at the first item starting past the right edge.
        drawItems(canvas, drawStartUs, null, null, ::drawItemForeground)
    }

    // Returns true when the position was clamped to the start or end of the timeline
    final override fun onHitTest(distanceX: Float, distanceY: Float): Boolean {
        // Blocked scrolling also returns true. Otherwise the time moves by the distance and is
        // clamped; reachedEdge stays true only on an end clamp, and on a start clamp it is set
        // through clamped.
        val allowed = scrollAllowed
        var reachedEdge = true
        if (allowed != null && !allowed) {
            return true
        }
        var clamped = false
        currentTimeUs = currentTimeUs + deltaToTimeUs(distanceX)
        if (currentTimeUs < 0L) {
            currentTimeUs = 0L
            clamped = true
        }
        val timeUs = currentTimeUs
        if (timeUs > totalDurationUs) {
            currentTimeUs = totalDurationUs
        } else {
            reachedEdge = clamped
        }
        if (isIndividualTrim()) {
            layerTimelineListener.changeTimeline(currentTimeUs, true)
        } else {
            timelineListener.changeTimeline(currentTimeUs, true)
        }
        return reachedEdge
    }

    fun seekImmediately(timeUs: Long) {
        // The forced flag makes the next draw run even before thumbnails are ready.
        setForceRedraw(true)
        seekTo(timeUs)
    }

    override fun setPlayhead(timeUs: Long) = seekTo(timeUs)

    override fun scrollTo(timeUs: Long) = seekImmediately(timeUs)

    override fun onDeletedMediaPlayInfo(hash: Int) {
        // Removes every item with the hash, and the redraw is posted rather than drawn
        // immediately.
        items.removeAll { it.mediaHashId == hash }
        postRedraw()
    }

    override fun onTouchStart(e: MotionEvent) {
        super.onTouchStart(e)
        // The flag remembers a press on a seek control, so onTouchUp can report its release.
        seekFrameTouched = touchInsideSeekFrame(e.x, e.y, true)
    }

    override fun onTouchMove(e: MotionEvent, dx: Float, dy: Float) {
        super.onTouchMove(e, dx, dy)
        clipReorderController.onScroll(e, dx, dy)
    }

    override fun onScale(ratio: Double): Boolean {
        // The playhead stays put during trim drags, but the view is still redrawn.
        when (dragMode) {
            DragMode.LEFT_TRIM,
            DragMode.RIGHT_TRIM -> {
            }
            else -> {
                currentTimeUs = currentTimeUs + ratioToTimeUs(ratio)
                val timeUs = currentTimeUs
                if (timeUs < 0L) {
                    currentTimeUs = 0L
                } else if (timeUs > totalDurationUs) {
                    currentTimeUs = totalDurationUs
                }
            }
        }
        redraw()
        return true
    }

    fun setOnLayerChangedListener(listener: (Int, Long, Boolean) -> Unit) {
        layerChangedListener = listener
    }

    /**
     * Returns (minUs, maxUs, baseUs) for the given handle, which applyScroll uses to clamp and
     * place the trim. With the default null, every trim drag is consumed without effect.
     */
    open fun getTrimRangeUs(mode: DragMode): Triple<Long, Long, Long>? {
        return null
    }

    protected open fun onSelectionStateChanged(selected: Boolean) {}

    open fun drawOverlay(canvas: Canvas) {}

    open fun onTapItem(timeUs: Long, x: Float, y: Float): Boolean {
        return false
    }

    open fun snapLeftTrim(start: Float, delta: Float): Float? {
        return null
    }

    open fun prepareTrimSnap(baseUs: Long, isLeft: Boolean) {}

    open fun snapRightTrim(start: Float, delta: Float): Float? {
        return null
    }

    open fun onLayoutChanged() {}

    open fun getInitialIndex(): Int {
        return -1
    }

    abstract fun onTap(timeUs: Long, x: Float, y: Float)

    open fun drawItemDecoration(canvas: Canvas, hash: Int, previousHash: Int?, rectF: RectF, renewerRectF: RectF) {}

    open fun drawItemForeground(canvas: Canvas, hash: Int, previousHash: Int?, rectF: RectF, renewerRectF: RectF) {}

    open fun drawBackground(canvas: Canvas, startTimeUs: Long) {}

    abstract fun handleLayerChanged(index: Int, timeUs: Long, fromUser: Boolean)

    /** The player moved the playhead: the timeline scrolls with it. */
    override fun onPlayheadMove(timeUs: Long) = seekTo(timeUs)

    /** The timeline's end (world end time) changed: the scroll range follows it. */
    override fun onPlayheadCommit(timeUs: Long) = updateDuration(timeUs)

    /**
     * A position committed elsewhere (the view model's position events): the playhead goes there.
     * Its own position coming back (a menu that posts its time changes there) is kept: seekTo's
     * rounding would move it a step back at each echo, down to 0. The position is not reported
     * again (the time change listener is held off): with two seeks in flight each echo came back
     * after the other seek, moved the playhead and was posted again, for ever.
     */
    override fun updateInterval(timeUs: Long) { if (timeUs != currentTimeUs) timeChangedListener.also { timeChangedListener = null; seekTo(timeUs); timeChangedListener = it } }

    override fun setScrollToEnd(scrollToEnd: Boolean) {
        if (scrollToEnd) {
            seekTo(totalDurationUs)
        }
    }

    /** Selects the clip with the given media hash. */
    override fun selectItem(id: Int) {
        selectedHash = id
        redraw()
    }

    /**
     * These values are shared by all instances.
     */
    companion object {
        private val TAG = TimelineNavigator3::class.simpleName
        /**
         * Depends on screen density. For example, where 13 dp is 39 px the step is 854 us. It is
         * also the floor of usPerPx.
         */
        val FRAME_STEP_US: Long = (33333L / 13f.dpToPx(StuckyiApplication.appContext)).toLong()
        val minTrimDuration: Long = TrimConstant.MIN_DURATION
        /**
         * One cache serves every navigator, keyed by "file-" plus path, by resource id, or by path
         * and time, so the key forms never collide.
         */
        val thumbnailCache = BitmapCache2<String>(15 * 1024 * 1024)
        val layerTopDp: Float = 22f.dpToPx(StuckyiApplication.appContext)
        private var errorBitmap: Bitmap? = null
    }
}
