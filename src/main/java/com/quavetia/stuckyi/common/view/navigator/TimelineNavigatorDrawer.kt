/*
 * Draws a horizontal strip of square, rounded clip thumbnails, one for each MediaPlayInfo that
 * infoAdapter returns, and maps taps on the strip to clip or transition selection. The
 * setMediaInfo, setMediaInfoList and selectItem methods call rebuildItems, which sets itemStarts,
 * totalWidth and maxScrollOffset. Both onDown and draw read those values, so the layout has to be
 * rebuilt before taps or frames can use a changed list. A cache shared by all instances holds
 * rounded thumbnails and transition icons. The menu type adds extras: AUTO_CAPTION adds reverse
 * badges and duration labels, and TRANSITION adds badges between clips.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R
import unnamed.BitmapCache2
import unnamed.StringUtils2

class TimelineNavigatorDrawer(
    v: VideoNavigatorView,
    private val menuType: EditorMenuType,
    infoAdapter: MediaPlayerNavigator,
) : BaseNavigator(v, infoAdapter), ThumbnailNavigatorBridge {

    companion object {
        /**
         * The companion object shares this cache with every drawer. Rounded clip thumbnails are
         * stored under "filepath-visiblePlayStartTimeUs" keys and transition icons under the
         * stickerId string, so both kinds use one key space.
         */
        private val thumbnailCache = BitmapCache2<String>()
    }

    /**
     * The clip-error image is decoded from resources the first time draw needs it and is reused
     * after that. It is never put into thumbnailCache.
     */
    private var error: Bitmap? = null
    private var cornerRadius = dpToPx(4.0f)
    /**
     * Null means no clip is selected. setSelectedHash ignores null, so only onDown or a non-null
     * call can change this.
     */
    private var selectedHash: Int? = null
    /**
     * Holds the hash of the clip just before the selected transition badge, which is the badge
     * drawn between that clip and the next.
     */
    private var transitionSelectedHash: Int? = null
    private var onSelectListener: ((Int?) -> Unit)? = null
    private var onTransitionSelectListener: ((Int?) -> Unit)? = null

    private var provider: VideoThumbnailCache? = null

    // 內容寬度與滾動
    private var scrollOffset = 0
    /**
     * Holds the content width minus the view width, floored at 0. A value of 0 means the strip
     * fits, so draw and onDown centre it and ignore scrollOffset.
     */
    private var maxScrollOffset = 0

    // 佈局規格
    private val leftPadding = dpToPx(20.0f).toInt() // 左邊起始留白 20 dp
    private val itemWidth = dpToPx(52.0f).toInt() // 縮略圖長寬
    private val itemGap = dpToPx(4.0f).toInt() // 縮略圖間距 4 dp

    /**
     * rebuildItems only appends to this list, so every caller clears it first. For 3 items the
     * starts are 20, 72 and 128 dp. Each start after the first is the left edge of the gap before
     * that thumbnail, not the thumbnail's own left edge.
     */
    private val itemStarts = mutableListOf<Int>() // 每個 item 的起始位置（內容座標）

    private val clipRect = Rect()
    private val roundRect = RectF()
    private val sourceRect = Rect()
    private val badgeRect = Rect()

    private val labelPaint = Paint()
    private val labelMargin = dpToPx(6.0f)

    private val borderPaint = Paint()
    private val maskPaint = Paint()
    private val xferPaint = Paint()
    private val selectedRect = RectF()
    private val reverseIcon: Bitmap?
    private val reverseIconSize: Int

    private val transitionIconSize = dpToPx(22.0f).toInt()
    private val transitionIconRect = RectF()
    private val transitionBadgeSize = dpToPx(18.0f).toInt()
    private val transitionBgPaint = Paint()
    private val transitionSelectPaint = Paint()
    private val transitionCornerRadius = dpToPx(3.0f)
    private val selectColor = Color.parseColor("#4f00ff")
    private val selectStrokeWidth = DisplayUtil.dipToPx(2.0f)
    private val gradientPaint = Paint()

    /**
     * Measured in px, this is both paddings plus every thumbnail and the gaps between them. For 3
     * items it is 20+52+56+56+20 = 204 dp.
     */
    private var totalWidth = 0

    init {
        val labelFormatter: (Int) -> String = { "" }

        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = Color.WHITE
        borderPaint.isAntiAlias = true
        borderPaint.strokeWidth = dpToPx(1.5f)

        transitionBgPaint.color = Color.WHITE
        transitionBgPaint.isAntiAlias = true
        transitionBgPaint.setShadowLayer(
            dpToPx(4f),
            0F,
            0F,
            Color.parseColor("#99000000"),
        )

        transitionSelectPaint.isAntiAlias = true
        transitionSelectPaint.color = selectColor
        transitionSelectPaint.style = Paint.Style.STROKE
        transitionSelectPaint.strokeWidth = selectStrokeWidth

        // Thumbnails start one border stroke below the top, leaving room for the stroke above
        // them. Their height equals itemWidth, which makes them square.
        clipRect.top = borderPaint.strokeWidth.toInt()
        clipRect.bottom = clipRect.top + itemWidth

        // The transition icon rect is shrunk by half the selection stroke at top and bottom, so
        // the stroke centred on its edge stays within the icon's full height.
        val adjust = selectStrokeWidth / 2
        transitionIconRect.top = clipRect.top + (clipRect.height() - transitionIconSize) / 2f
        transitionIconRect.bottom = transitionIconRect.top + transitionIconSize
        transitionIconRect.top += adjust
        transitionIconRect.bottom -= adjust

        gradientPaint.color = Color.BLACK
        // The gradient is vertical, from transparent at the top to black at the bottom over the
        // thumbnail height. draw lays it at half alpha over each thumbnail.
        val gradient = LinearGradient(
            0f,
            0f,
            0f,
            clipRect.height().toFloat(),
            Color.TRANSPARENT,
            Color.BLACK,
            Shader.TileMode.CLAMP,
        )
        gradientPaint.alpha = 127
        gradientPaint.shader = gradient

        labelPaint.color = Color.WHITE
        labelPaint.isAntiAlias = true
        labelPaint.isSubpixelText = false
        labelPaint.textAlign = Paint.Align.RIGHT
        labelPaint.textSize = dpToPx(9.0f)

        maskPaint.isAntiAlias = true
        maskPaint.color = Color.BLACK

        xferPaint.isAntiAlias = true
        xferPaint.color = Color.BLACK
        // SRC_IN keeps bitmap pixels only where the rounded mask was drawn first, which rounds the
        // thumbnail's corners.
        xferPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Only AUTO_CAPTION loads the reverse icon and sets the badge's vertical range, one gap
        // below the border stroke. Other menu types leave the icon null with size 0.
        when (menuType) {
            EditorMenuType.AUTO_CAPTION -> {
                reverseIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_common_timeline_reverse)
                reverseIconSize = dpToPx(12f).toInt()
                badgeRect.top = (borderPaint.strokeWidth + itemGap).toInt()
                badgeRect.bottom = badgeRect.top + reverseIconSize
            }

            else -> {
                reverseIcon = null
                reverseIconSize = 0
            }
        }

        // The fixed height is the thumbnail height plus the border stroke on both sides plus 1 dp.
        setFixedHeight((itemWidth + borderPaint.strokeWidth * 2 + dpToPx(1.0f)).toInt())
    }

    /**
     * Recomputes the layout from the current media list. With no items, totalWidth is just the two
     * paddings, 40 dp. The current scroll offset is kept but clamped down to the new maximum.
     */
    private fun rebuildItems() {
        totalWidth = leftPadding
        val itemsSize = infoAdapter.getMediaPlayInfos().size - 1
        if (itemsSize >= 0) {
            for (i in 0..itemsSize) {
                itemStarts += totalWidth
                totalWidth += if (i == 0) {
                    itemWidth
                } else {
                    itemWidth + itemGap
                }
                if (i == itemsSize) {
                    break
                }
            }
        }
        totalWidth += leftPadding
        maxScrollOffset = clampNonNegative(totalWidth, viewWidth)
        scrollOffset = scrollOffset.coerceAtMost(maxScrollOffset)
    }

    private fun clampNonNegative(a: Int, b: Int): Int {
        val v = a - b
        return if (v < 0) 0 else v
    }

    /**
     * Centre-crops the source to its largest square and scales that square into a new ARGB bitmap
     * the size of bounds, with rounded corners. For example, a 1920x1080 frame uses x 420 to 1500.
     * It writes to the shared sourceRect and roundRect fields.
     */
    private fun createRoundedThumbnail(bitmap: Bitmap, bounds: Rect): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width >= height) {
            sourceRect.left = width / 2 - height / 2
            sourceRect.right = sourceRect.left + height
            sourceRect.top = 0
            sourceRect.bottom = height
        } else {
            sourceRect.left = 0
            sourceRect.right = width
            sourceRect.top = height / 2 - width / 2
            sourceRect.bottom = sourceRect.top + width
        }
        // create a new bitmap for mask
        val output: Bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val drawDestRect = Rect(0, 0, bounds.width(), bounds.height())
        roundRect.set(drawDestRect)
        // The mask must be drawn before the bitmap, because SRC_IN paints source pixels only over
        // the mask's opaque area.
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, maskPaint)
        canvas.drawBitmap(bitmap, sourceRect, drawDestRect, xferPaint)
        return output
    }

    /**
     * Scrolls by [delta]; returns true when there is nothing to scroll or the offset was clamped to a bound.
     */
    private fun scrollBy(delta: Float): Boolean {
        // When the content fits the view, nothing moves and no redraw happens. Otherwise the delta
        // is truncated to whole pixels before it is added.
        if (maxScrollOffset <= 0) return true
        var atBound = true
        val velocityX = delta.toInt()
        scrollOffset += velocityX
        if (scrollOffset < 0) {
            scrollOffset = 0
        } else if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset
        } else {
            atBound = false
        }
        redraw()
        return atBound
    }

    override fun onPlayheadMove(timeUs: Long) {
    }

    override fun onPlayheadCommit(timeUs: Long) {
    }

    /**
     * The fling velocity is used directly as a pixel delta in one step, with no deceleration.
     */
    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float,
    ): Boolean = scrollBy(velocityX)

    override fun onHitTest(x: Float, y: Float): Boolean = scrollBy(x)

    /**
     * Converts the touch x to content coordinates. When the strip is centred, x is measured from
     * the strip's left edge; when it scrolls, scrollOffset is added. A touch outside the strip is
     * consumed without changing any selection.
     */
    override fun onDown(e: MotionEvent): Boolean {
        val x: Int
        if (maxScrollOffset <= 0) {
            val width = totalWidth
            val start = (viewWidth - width) / 2
            if (e.x < start || e.x > start + width) return true
            x = e.x.toInt() - start
        } else {
            x = e.x.toInt() + scrollOffset
            if (x < leftPadding || x > totalWidth) {
                return true
            }
        }
        val index = SortedKeySearch.findIndex(x, itemStarts)
        val infoList = infoAdapter.getMediaPlayInfos()
        // In TRANSITION mode a tap selects a badge only within transitionBadgeSize of a clip
        // boundary. Near the next item's start it picks the current clip, and near the current
        // start it picks the previous clip. The first item has no left badge, and a single clip
        // has no badges at all.
        if (menuType == EditorMenuType.TRANSITION) {
            if (infoList.size <= 1) return true
            var info: MediaPlayInfo? = null
            if (itemStarts.lastIndex == index) {
                val start = itemStarts[index]
                if (x > start - transitionBadgeSize && x < start + transitionBadgeSize) {
                    info = infoList[index - 1]
                }
            } else {
                val start = itemStarts[index]
                val nextStart = itemStarts[index + 1]
                if (x > nextStart - transitionBadgeSize && x < nextStart + transitionBadgeSize) {
                    info = infoList[index]
                } else if (index != 0) {
                    if (x > start - transitionBadgeSize && x < start + transitionBadgeSize) {
                        info = infoList[index - 1]
                    }
                }
            }
            if (info != null) {
                val hash = info.hash
                transitionSelectedHash = hash
                onTransitionSelectListener?.invoke(transitionSelectedHash)
            } else {
                return true
            }
        } else {
            // Outside TRANSITION, the tapped clip becomes selected. The listener fires only when
            // the hash changes, but the strip is redrawn either way.
            val info = infoList[index]
            val selected = selectedHash
            val infoHash = info.hash
            if (selected == null || selected != infoHash) {
                selectedHash = info.hash
                onSelectListener?.invoke(selectedHash)
            }
        }
        redraw()
        return true
    }

    /**
     * Only the maximum is recomputed here; unlike rebuildItems, this does not clamp scrollOffset.
     */
    override fun onLayout(left: Int, top: Int, right: Int, bottom: Int) {
        maxScrollOffset = clampNonNegative(totalWidth, viewWidth)
    }

    /**
     * Once a provider is bound, draw can run. Until then, draw returns early unless an interaction
     * is in progress.
     */
    override fun bindPlayer(thumbnailProvider: VideoThumbnailCache) {
        this.provider = thumbnailProvider
        redraw()
    }

    fun setOnSelectListener(listener: ((Int?) -> Unit)?) {
        onSelectListener = listener
    }

    /**
     * No listener is invoked here, unlike a tap in onDown.
     */
    override fun setSelectedHash(selected: Int?) {
        if (selected == null) {
            return
        }
        selectedHash = selected
        redraw()
    }

    fun setOnTransitionSelectListener(listener: ((Int?) -> Unit)?) {
        onTransitionSelectListener = listener
    }

    /**
     * Finds the first clip with this hash by linear search, and an unknown hash changes nothing. A
     * match also marks that clip's following transition badge as selected.
     */
    fun scrollToHash(hash: Int) {
        val list = infoAdapter.getMediaPlayInfos()
        var index = -1
        for (i in list.indices) {
            if (list[i].hash == hash) {
                index = i
                break
            }
        }
        if (index == -1) return
        transitionSelectedHash = hash
        // Sets the offset absolutely to index*(itemWidth+itemGap).
        // Index 2 gives 112 dp. No listener is invoked.
        scrollOffset = ((itemWidth + itemGap) * index).coerceAtLeast(0)
        // When maxScrollOffset is 0 the offset is left unclamped, but draw centres the strip then
        // and ignores it.
        if (maxScrollOffset > 0) {
            scrollOffset = scrollOffset.coerceAtMost(maxScrollOffset)
        }
        redraw()
    }

    override fun createAnimator(timeUs: Long): Animator? = null

    /**
     * Rebuilds the layout from infoAdapter's current list and redraws.
     */
    override fun selectItem(hash: Int) {
        itemStarts.clear()
        rebuildItems()
        redraw()
    }

    /**
     * Rebuilds the layout and registers a lazy-load listener and a load listener for the clip's
     * file. Each listener posts a redraw, so the thumbnail appears once the provider has it.
     * Without a bound provider no listener is registered, and this method does not redraw by
     * itself.
     */
    override fun setMediaInfo(mediaPlayInfo: MediaPlayInfo) {
        itemStarts.clear()
        rebuildItems()
        provider?.addLazyLoadListener(mediaPlayInfo.filepath) {
            postRedraw()
        }
        provider?.addLoadListener(mediaPlayInfo.filepath) {
            postRedraw()
        }
    }

    /**
     * The layout is taken from infoAdapter.getMediaPlayInfos(), as in every other rebuild.
     */
    override fun setMediaInfoList(mediaPlayInfos: List<MediaPlayInfo>) {
        itemStarts.clear()
        rebuildItems()
        redraw()
    }

    /**
     * During an interaction, draw clears the flag and draws even with no provider or while hidden.
     * Otherwise it needs both a provider and visibility.
     */
    override fun draw(canvas: Canvas) {
        if (isInteracting) {
            setInteracting(false)
        } else {
            provider ?: return
            if (!isVisible) return
        }
        // startX is in view coordinates. For example, with a 360 dp view and 204 dp of content,
        // the first thumbnail starts at 78+20 = 98 dp; when scrolling, it starts at leftPadding
        // minus scrollOffset.
        var startX = when {
            maxScrollOffset <= 0 -> (viewWidth - totalWidth) / 2 + leftPadding
            else -> -scrollOffset + leftPadding
        }
        val list: List<MediaPlayInfo> = infoAdapter.getMediaPlayInfos()

        val size = list.size - 1
        if (size >= 0) {
            for (i in 0..size) {
                // The loop stops at the first item that starts past the right edge. Items wholly
                // left of the view are skipped but still move startX on by one thumbnail plus one
                // gap.
                if (startX > viewWidth) {
                    break
                }
                val endX = startX + itemWidth + itemGap
                if (endX < 0) {
                    startX = endX
                    continue
                }
                clipRect.left = startX
                clipRect.right = clipRect.left + itemWidth
                val info = list[i]
                var thumbnail: Bitmap?
                if (info.videoResolution.isEmptyFile) {
                    if (error == null) {
                        error = BitmapFactory.decodeResource(context.resources, R.drawable.img_common_clip_error)
                    }
                    thumbnail = error!!
                } else {
                    // 讀取畫面，自行寫入/讀取縮圖
                    thumbnail = thumbnailCache.get("${info.videoResolution.filepath}-${info.visiblePlayStartTimeUs}")
                }
                // On a cache miss, or if the cached bitmap was recycled, the provider is asked for
                // the frame at the clip's visible start. If it has none yet, the slot stays blank
                // and layout moves to the next item; otherwise the rounded copy is cached for
                // later frames.
                if (thumbnail == null || thumbnail.isRecycled) {
                    val bitmapObject = provider?.getThumbnail(info.filepath, info.visiblePlayStartTimeUs)
                    if (bitmapObject == null) {
                        startX = endX
                        continue
                    }
                    val output = createRoundedThumbnail(bitmapObject, clipRect)
                    thumbnailCache.put("${info.videoResolution.filepath}-${info.visiblePlayStartTimeUs}", output)
                    thumbnail = output
                }
                // Centre-crops again. A cached rounded thumbnail is already square and sized to
                // clipRect, so the crop covers all of it. The error image is cropped to its
                // central square.
                if (thumbnail.width >= thumbnail.height) {
                    sourceRect.left = thumbnail.width / 2 - thumbnail.height / 2
                    sourceRect.right = sourceRect.left + thumbnail.height
                    sourceRect.top = 0
                    sourceRect.bottom = thumbnail.height
                } else {
                    sourceRect.left = 0
                    sourceRect.right = thumbnail.width
                    sourceRect.top = thumbnail.height / 2 - thumbnail.width / 2
                    sourceRect.bottom = sourceRect.top + thumbnail.width
                }
                canvas.drawBitmap(thumbnail, sourceRect, clipRect, null)
                canvas.drawRect(clipRect, gradientPaint)
                // The selection border appears in every mode except TRANSITION, where the selected
                // badge is outlined instead.
                if (selectedHash != null && selectedHash == info.hash && menuType != EditorMenuType.TRANSITION) {
                    selectedRect.set(clipRect)
                    canvas.drawRoundRect(selectedRect, cornerRadius, cornerRadius, borderPaint)
                }

                when (menuType) {
                    EditorMenuType.AUTO_CAPTION -> {
                        // The reverse badge sits itemGap in from the thumbnail's left edge, at the
                        // vertical position set in init.
                        if (info.videoResolution.reverse) {
                            reverseIcon?.let {
                                val s = itemGap
                                // 絕對位置
                                badgeRect.left = clipRect.left + s
                                badgeRect.right = badgeRect.left + reverseIconSize
                                canvas.drawBitmap(it, null, badgeRect, null)
                            }
                        }
                        // 畫圖時間
                        if (info.videoResolution.isVideo) {
                            // Only video clips get this label, drawn right- and bottom-aligned
                            // labelMargin inside the thumbnail. It shows visibleDuration divided
                            // by 1000, formatted by StringUtils2.
                            canvas.drawText(
                                StringUtils2.formatSecondsFull(info.visibleDuration / 1000L),
                                clipRect.right - labelMargin,
                                clipRect.bottom - labelMargin,
                                labelPaint,
                            )
                        }
                    }

                    EditorMenuType.TRANSITION -> {
                        if (i == 0) {
                            // not draw first element transition
                        } else {
                            // The badge before item i belongs to the previous clip. It uses that
                            // clip's transition trim model, or an empty model when there is no
                            // trim; the cast throws ClassCastException for any other source type.
                            val prevInfo = list[i - 1]

                            var transitionModel = TransitionModel.empty()
                            val trim = infoAdapter.getTransitionTrim(prevInfo.hash)
                            if (trim != null) {
                                transitionModel = (trim.source as TransitionTrim.Source).transitionModel
                            }

                            // Transition icons are cached by their stickerId string in the same
                            // cache as the thumbnails.
                            var transitionThumbnail =
                                thumbnailCache.get(transitionModel.stickerId.toString())
                            if (transitionThumbnail == null) {
                                transitionThumbnail = transitionModel.getThumbnailBitmap(context)
                                thumbnailCache.put(transitionModel.stickerId.toString(), transitionThumbnail)
                            }

                            // Centres the icon on the middle of the gap before this thumbnail.
                            // With a 22 dp icon and a 4 dp gap, left is clipLeft minus 13 dp and
                            // right is clipLeft plus 9 dp, so the centre is 2 dp left of the
                            // thumbnail.
                            transitionIconRect.left =
                                clipRect.left - (transitionIconSize + itemGap) / 2f
                            transitionIconRect.right = transitionIconRect.left + transitionIconSize

                            // Insets left and right by half the selection stroke, matching the
                            // vertical inset from init. The background and the selection outline
                            // then share one rect.
                            val tRight = transitionIconRect.right // 保存 right
                            val adjust = selectStrokeWidth / 2
                            transitionIconRect.left += adjust
                            transitionIconRect.right = tRight - adjust

                            canvas.drawRoundRect(
                                transitionIconRect,
                                transitionCornerRadius,
                                transitionCornerRadius,
                                transitionBgPaint,
                            )
                            if (transitionSelectedHash != null && prevInfo.hash == transitionSelectedHash) {
                                canvas.drawRoundRect(
                                    transitionIconRect,
                                    transitionCornerRadius,
                                    transitionCornerRadius,
                                    transitionSelectPaint,
                                )
                            }
                            // The sticker bitmap uses the smaller 18 dp badge width, centred on
                            // the same point. Its top and bottom stay those of the inset icon
                            // rect.
                            transitionIconRect.left =
                                clipRect.left - (transitionBadgeSize + itemGap) / 2f
                            transitionIconRect.right =
                                transitionIconRect.left + transitionBadgeSize
                            canvas.drawBitmap(
                                transitionThumbnail,
                                null,
                                transitionIconRect,
                                null,
                            )
                        }
                    }

                    else -> {}
                }
                // After the last item the loop ends; otherwise the next thumbnail starts one gap
                // after this one's right edge.
                if (i == size) {
                    break
                }
                startX = clipRect.right + itemGap
            }
        }
    }
}
