/*
 * Turns a placed decoration view into a GLDisplayObject that describes its size, position,
 * rotation and scale relative to a base area centred inside a larger frame, or returns null when
 * no object can be built. fromContainer picks a path per decoration type and text style: it
 * captures the view with ViewUtils.captureBitmap, renders a caption through DecorationTextRenderer
 * in buildCaptionObject, or describes only the view geometry without a bitmap. Every bitmap
 * produced is stored in the view's lastExtractedBitmap. fromCachedBitmap reuses that bitmap while
 * it is present and not recycled, and otherwise falls back to the same rendering or capture.
 * fromContainerBounds computes placement only and never touches the menu layout. The two
 * bitmap-producing entry points call showMenuLayout first and call hideMenuLayout on every path
 * that returns an object.
 */
package com.quavetia.stuckyi.ui.decoration

import android.util.Size
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.ViewUtils

/**
 * Stateless holder: all conversion logic lives in companion functions, so callers use the class
 * name directly.
 */
class DecorationDisplayObjectFactory {
	companion object {

		/**
		 * Builds a display object from the view's current state, rendering or capturing a fresh
		 * bitmap for text types. When runtimePreviewSize is given, it replaces the computed
		 * fitSize on every branch that sets a base surface size.
		 */
		fun fromContainer(
			container: DecorationItemView,
			baseWidth: Int,
			baseHeight: Int,
			frameWidth: Int,
			frameHeight: Int,
			runtimePreviewSize: SizeCompat? = null,
		): GLDisplayObject? {
			// The menu layout is shown before any capture and hidden again only after a branch has
			// what it needs, so a capture taken in between sees the view with the menu layout in
			// its shown state.
			container.showMenuLayout()

			// These offsets move the view's frame coordinates into the base area centred in the
			// frame, using integer division. Frame 1080 and base 1000 give xDelta 40, so a view at
			// x 140 ends up at x 100 and nomalizedX 0.1.
			val xDelta = (frameWidth - baseWidth) / 2
			val yDelta = (frameHeight - baseHeight) / 2

			val x = container.x - xDelta
			val y = container.y - yDelta
			val scaleX = container.getItemScaleX()
			val scaleY = container.getItemScaleY()
			val rotation = container.rotation
			val tag = container.tag.toString()

			return when (container.item.decorationType) {
				DecorationType.TEXT -> {
					val item = container.item as DecorationTextItem
					// A custom style goes through the caption renderer only when it carries a
					// caption sticker without text effect. A missing sticker or an active effect
					// falls through to capturing the view as drawn.
					if (item.textStyle is CustomTextStyle) {
						val target =
							(item.textStyle as CustomTextStyle).captionSticker

						if (target != null && !target.useTextEffect()) {
							// This early return leaves the whole function, and the fill-box flag
							// is false, so the rendered bitmap is not treated as pre-scaled.
							return buildCaptionObject(
								container,
								baseWidth,
								baseHeight,
								x,
								y,
								scaleX,
								scaleY,
								rotation,
								tag,
								false,
								runtimePreviewSize,
							)
						} else {
							// 先渲染為 bitmap
							val containerWidth = container.width
							val containerHeight = container.height
							// If capture yields null, null is returned and the menu layout is left
							// as showMenuLayout set it.
							val bitmap = ViewUtils.captureBitmap(container)
							return if (bitmap != null) {
								container.hideMenuLayout()

								// Storing the bitmap here is what lets fromCachedBitmap reuse it
								// later instead of capturing again.
								container.lastExtractedBitmap = bitmap
								// diffScale relates the view's layout width to the captured bitmap
								// width: a 300 px wide view captured into a 600 px bitmap gives
								// 0.5.
								val scaleGLX = containerWidth.toFloat() / bitmap.width
								GLDisplayObject(
									objectWidth = bitmap.width.toFloat(),
									objectHeight = bitmap.height.toFloat(),
									nomalizedWidth = bitmap.width.toFloat() / baseWidth,
									ratio = bitmap.height.toFloat() / bitmap.width,
									rotation = rotation,
									scaleX = scaleX,
									scaleY = scaleY,
									bitmap = bitmap,
									viewTag = tag,
									nomalizedX = x / baseWidth.toFloat(),
									nomalizedY = y / baseHeight.toFloat(),
									normalizedCenterX = (x + containerWidth / 2f) / baseWidth.toFloat(),
									normalizedCenterY = (y + containerHeight / 2f) / baseHeight.toFloat(),
									diffScale = scaleGLX,
									baseSurfaceSize = if (item.disableDecorationBaseSize) {
										null
									} else {
										// Without a runtime preview size, the surface size comes
										// from the base aspect ratio; base 1080x1920 passes 0.5625
										// to fitSize. The same rule repeats on the branches below.
										runtimePreviewSize ?: DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
									},
								)
							} else {
								null
							}
						}
					} else if (item.textStyle is SnowTextStyle) {
						// Snow and collage styles produce no bitmap; only the view's laid-out size
						// and placement are described.
						container.hideMenuLayout()

						GLDisplayObject(
							objectWidth = container.width.toFloat(),
							objectHeight = container.height.toFloat(),
							nomalizedWidth = container.width.toFloat() / baseWidth,
							ratio = container.height.toFloat() / container.width,
							rotation = rotation,
							scaleX = scaleX,
							scaleY = scaleY,
							bitmap = null,
							viewTag = tag,
							nomalizedX = x / baseWidth.toFloat(),
							nomalizedY = y / baseHeight.toFloat(),
							normalizedCenterX = (x + container.width / 2f) / baseWidth.toFloat(),
							normalizedCenterY = (y + container.height / 2f) / baseHeight.toFloat(),
							baseSurfaceSize = if (item.disableDecorationBaseSize) {
								null
							} else {
								runtimePreviewSize ?: DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
							},
						)
					} else if (item.textStyle is CollageTextStyle) {
						container.hideMenuLayout()

						GLDisplayObject(
							objectWidth = container.width.toFloat(),
							objectHeight = container.height.toFloat(),
							nomalizedWidth = container.width.toFloat() / baseWidth,
							ratio = container.height.toFloat() / container.width,
							rotation = rotation,
							scaleX = scaleX,
							scaleY = scaleY,
							bitmap = null,
							viewTag = tag,
							nomalizedX = x / baseWidth.toFloat(),
							nomalizedY = y / baseHeight.toFloat(),
							normalizedCenterX = (x + container.width / 2f) / baseWidth.toFloat(),
							normalizedCenterY = (y + container.height / 2f) / baseHeight.toFloat(),
							baseSurfaceSize = if (item.disableDecorationBaseSize) {
								null
							} else {
								runtimePreviewSize ?: DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
							},
						)
					} else {
						// Any text style other than the three checked above must be a
						// CaptionTextStyle; another type makes this cast throw ClassCastException.
						val hasFillBox = (item.textStyle as CaptionTextStyle).captionSticker.hasFillBox
						val hasTextEffect = (item.textStyle as CaptionTextStyle).captionSticker.useTextEffect()
						// A fill box takes priority over text effect: the caption is rendered
						// through renderScaledBitmap and marked pre-scaled with diffScale 1.
						if (hasFillBox) {
							buildCaptionObject(
								container,
								baseWidth,
								baseHeight,
								x,
								y,
								scaleX,
								scaleY,
								rotation,
								tag,
								hasFillBox,
								runtimePreviewSize,
							)
						} else {
							if (hasTextEffect) {
								// 先渲染為 bitmap
								val bitmap = ViewUtils.captureBitmap(container)
								if (bitmap != null) {
									// Unlike the custom-style capture above, this path uses
									// measuredWidth and measuredHeight instead of width and
									// height.
									val scaleGLX = container.measuredWidth.toFloat() / bitmap.width
									container.hideMenuLayout()

									container.lastExtractedBitmap = bitmap
									GLDisplayObject(
										objectWidth = bitmap.width.toFloat(),
										objectHeight = bitmap.height.toFloat(),
										nomalizedWidth = bitmap.width.toFloat() / baseWidth,
										ratio = bitmap.height.toFloat() / bitmap.width,
										rotation = rotation,
										scaleX = scaleX,
										scaleY = scaleY,
										bitmap = bitmap,
										viewTag = tag,
										nomalizedX = x / baseWidth.toFloat(),
										nomalizedY = y / baseHeight.toFloat(),
										normalizedCenterX = (x + container.measuredWidth / 2f) / baseWidth.toFloat(),
										normalizedCenterY = (y + container.measuredHeight / 2f) / baseHeight.toFloat(),
										diffScale = scaleGLX,
										baseSurfaceSize = if (item.disableDecorationBaseSize) {
											null
										} else {
											runtimePreviewSize ?: DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
										},
									)
								} else {
									null
								}
							} else {
								buildCaptionObject(
									container,
									baseWidth,
									baseHeight,
									x,
									y,
									scaleX,
									scaleY,
									rotation,
									tag,
									false,
									runtimePreviewSize,
								)
							}
						}
					}
				}

				// Edit text is always captured, never rendered through the caption renderer, gets
				// no diffScale argument, and never receives a base surface size, whatever its item
				// says.
				DecorationType.EDIT_TEXT -> {
					val bitmap = ViewUtils.captureBitmap(container)

					if (bitmap != null) {
						container.hideMenuLayout()

						container.lastExtractedBitmap = bitmap
						GLDisplayObject(
							objectWidth = bitmap.width.toFloat(),
							objectHeight = bitmap.height.toFloat(),
							nomalizedWidth = bitmap.width.toFloat() / baseWidth,
							ratio = bitmap.height.toFloat() / bitmap.width,
							rotation = rotation,
							scaleX = scaleX,
							scaleY = scaleY,
							bitmap = bitmap,
							viewTag = tag,
							nomalizedX = x / baseWidth.toFloat(),
							nomalizedY = y / baseHeight.toFloat(),
							normalizedCenterX = (x + container.measuredWidth / 2f) / baseWidth.toFloat(),
							normalizedCenterY = (y + container.measuredHeight / 2f) / baseHeight.toFloat(),
							baseSurfaceSize = null,
						)
					} else {
						null
					}
				}

				DecorationType.MOSAIC -> {
					container.hideMenuLayout()
					var xViewScaleGLX = container.width.toFloat()
					var yViewScaleGLY = container.height.toFloat()
					val item = container.item as DecorationMosaicItem
					// view 尚無尺寸時改用 mosaic 記錄的尺寸
					if (xViewScaleGLX == 0f || yViewScaleGLY == 0f) {
						// The size recorded on the item is preferred; only when that is null is a
						// size derived from the base dimensions by createScaledSize.
						val mosaicViewSize = item.mosaicViewSize
							?: DecorationMosaicItem.createScaledSize(baseWidth, baseHeight)
						xViewScaleGLX = mosaicViewSize.width.toFloat()
						yViewScaleGLY = mosaicViewSize.height.toFloat()
					}
					// The centre is taken from these possibly substituted dimensions too, so
					// placement stays consistent with objectWidth and objectHeight.
					GLDisplayObject(
						objectWidth = xViewScaleGLX,
						objectHeight = yViewScaleGLY,
						nomalizedWidth = xViewScaleGLX / baseWidth,
						ratio = yViewScaleGLY / xViewScaleGLX,
						rotation = rotation,
						scaleX = scaleX,
						scaleY = scaleY,
						bitmap = null,
						viewTag = tag,
						nomalizedX = x / baseWidth.toFloat(),
						nomalizedY = y / baseHeight.toFloat(),
						normalizedCenterX = (x + xViewScaleGLX / 2f) / baseWidth.toFloat(),
						normalizedCenterY = (y + yViewScaleGLY / 2f) / baseHeight.toFloat(),
						baseSurfaceSize = if (item.disableDecorationBaseSize) {
							null
						} else {
							runtimePreviewSize ?: DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
						},
					)
				}

				// EMPTY returns null without calling hideMenuLayout, so the menu layout stays as
				// showMenuLayout left it.
				DecorationType.EMPTY -> null
				DecorationType.VIDEO -> {
					container.hideMenuLayout()

					// The vertical scale is passed with its sign inverted, and no base surface
					// size is set for video regardless of the item.
					GLDisplayObject(
						objectWidth = container.width.toFloat(),
						objectHeight = container.height.toFloat(),
						nomalizedWidth = container.width.toFloat() / baseWidth,
						ratio = container.height.toFloat() / container.width,
						rotation = rotation,
						scaleX = scaleX,
						scaleY = scaleY * -1,
						bitmap = null,
						viewTag = tag,
						nomalizedX = x / baseWidth.toFloat(),
						nomalizedY = y / baseHeight.toFloat(),
						normalizedCenterX = (x + container.width / 2f) / baseWidth.toFloat(),
						normalizedCenterY = (y + container.height / 2f) / baseHeight.toFloat(),
						baseSurfaceSize = null,
					)
				}

				// The cast requires IMAGE items to be DecorationImageItem; only its
				// disableDecorationBaseSize is read.
				DecorationType.IMAGE -> {
					container.hideMenuLayout()
					val item = container.item as DecorationImageItem
					GLDisplayObject(
						objectWidth = container.width.toFloat(),
						objectHeight = container.height.toFloat(),
						nomalizedWidth = container.width.toFloat() / baseWidth,
						ratio = container.height.toFloat() / container.width,
						rotation = rotation,
						scaleX = scaleX,
						scaleY = scaleY,
						bitmap = null,
						viewTag = tag,
						nomalizedX = x / baseWidth.toFloat(),
						nomalizedY = y / baseHeight.toFloat(),
						normalizedCenterX = (x + container.width / 2f) / baseWidth.toFloat(),
						normalizedCenterY = (y + container.height / 2f) / baseHeight.toFloat(),
						baseSurfaceSize = if (item.disableDecorationBaseSize) {
							null
						} else {
							runtimePreviewSize ?: DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
						},
					)
				}
			}
		}

		/**
		 * Computes only placement, rotation and scale: no bitmap, no object size and no menu
		 * layout changes. The width and height lambdas feed only the centre calculation, default
		 * to the measured size, and are each invoked once while the object is built.
		 */
		fun fromContainerBounds(
			container: DecorationItemView,
			baseWidth: Int,
			baseHeight: Int,
			frameWidth: Int,
			frameHeight: Int,
			containerWidth: () -> Float = { container.measuredWidth.toFloat() },
			containerHeight: () -> Float = { container.measuredHeight.toFloat() },
		): GLDisplayObject? {

			val xDelta = (frameWidth - baseWidth) / 2
			val yDelta = (frameHeight - baseHeight) / 2

			val x = container.x - xDelta
			val y = container.y - yDelta
			val scaleX = container.getItemScaleX()
			val scaleY = container.getItemScaleY()
			val rotation = container.rotation
			val tag = container.tag.toString()

			// Items of any other class count as not disabled, so they get a base surface size.
			val disableDecorationSize = when (val holderItem = container.item) {
				is DecorationTextItem -> holderItem.disableDecorationBaseSize
				is DecorationImageItem -> holderItem.disableDecorationBaseSize
				is DecorationMosaicItem -> holderItem.disableDecorationBaseSize
				else -> false
			}

			return when (container.item.decorationType) {
				// VIDEO and EMPTY yield null here, even though fromContainer builds an object for
				// VIDEO.
				DecorationType.TEXT, DecorationType.EDIT_TEXT, DecorationType.MOSAIC, DecorationType.IMAGE -> {
					GLDisplayObject(
						rotation = rotation,
						scaleX = scaleX,
						scaleY = scaleY,
						bitmap = null,
						viewTag = tag,
						nomalizedX = x / baseWidth.toFloat(),
						nomalizedY = y / baseHeight.toFloat(),
						normalizedCenterX = (x + containerWidth() / 2f) / baseWidth.toFloat(),
						normalizedCenterY = (y + containerHeight() / 2f) / baseHeight.toFloat(),
						baseSurfaceSize = if (disableDecorationSize) {
							null
						} else {
							// No runtime preview size is accepted, so when enabled the base
							// surface size always comes from fitSize on the base aspect ratio.
							DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
						},
					)
				}

				else -> null
			}
		}

		/**
		 * Uses the same placement math as fromContainer, but for text types it reuses the bitmap
		 * an earlier call stored in lastExtractedBitmap. It rebuilds that bitmap only when it is
		 * absent or recycled, and it never consults a runtime preview size.
		 */
		fun fromCachedBitmap(
			container: DecorationItemView,
			baseWidth: Int,
			baseHeight: Int,
			frameWidth: Int,
			frameHeight: Int,
		): GLDisplayObject? {
			container.showMenuLayout()
			val xDelta = (frameWidth - baseWidth) / 2
			val yDelta = (frameHeight - baseHeight) / 2

			val x = container.x - xDelta
			val y = container.y - yDelta
			val scaleX = container.getItemScaleX()
			val scaleY = container.getItemScaleY()
			val rotation = container.rotation
			val tag = container.tag.toString()

			var disableDecorationSize = false
			var containsFillBox = false
			when (val holderItem = container.item) {
				is DecorationTextItem -> {
					// The safe cast means only CaptionTextStyle can set containsFillBox; a
					// CustomTextStyle is treated as having no fill box here.
					val textStyle = holderItem.textStyle as? CaptionTextStyle
					containsFillBox = textStyle?.captionSticker?.hasFillBox ?: false
					disableDecorationSize = holderItem.disableDecorationBaseSize
				}
				is DecorationImageItem -> {
					disableDecorationSize = holderItem.disableDecorationBaseSize
				}
				is DecorationMosaicItem -> {
					disableDecorationSize = holderItem.disableDecorationBaseSize
				}
				else -> Unit
			}

			return when (container.item.decorationType) {
				DecorationType.TEXT, DecorationType.EDIT_TEXT -> {

					// A recycled bitmap can no longer be drawn, so it is treated like a missing
					// one and the else branch regenerates it.
					if (container.lastExtractedBitmap != null && container.lastExtractedBitmap?.isRecycled != true) {
						container.hideMenuLayout()
						// A fill-box bitmap came from renderScaledBitmap and is used at diffScale
						// 1. Otherwise the factor is measured width over bitmap width, so 540 over
						// 1080 gives 0.5.
						val bitmapScaleFactorGLX = if (containsFillBox) 1f else container.measuredWidth.toFloat() / container.lastExtractedBitmap!!.width
						GLDisplayObject(
							objectWidth = container.lastExtractedBitmap!!.width.toFloat(),
							objectHeight = container.lastExtractedBitmap!!.height.toFloat(),
							nomalizedWidth = container.lastExtractedBitmap!!.width.toFloat() / baseWidth,
							ratio = container.lastExtractedBitmap!!.height.toFloat() / container.lastExtractedBitmap!!.width,
							rotation = rotation,
							scaleX = scaleX,
							scaleY = scaleY,
							bitmap = container.lastExtractedBitmap,
							viewTag = tag,
							nomalizedX = x / baseWidth.toFloat(),
							nomalizedY = y / baseHeight.toFloat(),
							normalizedCenterX = (x + container.measuredWidth / 2f) / baseWidth.toFloat(),
							normalizedCenterY = (y + container.measuredHeight / 2f) / baseHeight.toFloat(),
							diffScale = bitmapScaleFactorGLX,
							texturePreScaled = containsFillBox,
							baseSurfaceSize = if (disableDecorationSize) {
								null
							} else {
								DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
							},
						)
					} else {
						// Fill-box captions are re-rendered through the caption renderer rather
						// than captured, matching how fromContainer produces them.
						if (container.item is DecorationTextItem && containsFillBox) {
							buildCaptionObject(
								container,
								baseWidth,
								baseHeight,
								x,
								y,
								scaleX,
								scaleY,
								rotation,
								tag,
								true,
							)
						} else {
							// 重新產生圖片
							val bitmap = ViewUtils.captureBitmap(container)
							// A new capture is stored back into lastExtractedBitmap, so the next
							// call takes the cached branch.
							if (bitmap != null) {
								container.hideMenuLayout()
								container.lastExtractedBitmap = bitmap
								val bitmapScaleFactorGLX = container.measuredWidth.toFloat() / bitmap.width
								GLDisplayObject(
									objectWidth = bitmap.width.toFloat(),
									objectHeight = bitmap.height.toFloat(),
									nomalizedWidth = bitmap.width.toFloat() / baseWidth,
									ratio = bitmap.height.toFloat() / bitmap.width,
									rotation = rotation,
									scaleX = scaleX,
									scaleY = scaleY,
									bitmap = bitmap,
									viewTag = tag,
									nomalizedX = x / baseWidth.toFloat(),
									nomalizedY = y / baseHeight.toFloat(),
									normalizedCenterX = (x + container.measuredWidth / 2f) / baseWidth.toFloat(),
									normalizedCenterY = (y + container.measuredHeight / 2f) / baseHeight.toFloat(),
									diffScale = bitmapScaleFactorGLX,
									texturePreScaled = containsFillBox,
									baseSurfaceSize = if (disableDecorationSize) {
										null
									} else {
										DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
									},
								)
							} else {
								null
							}
						}
					}
				}

				DecorationType.MOSAIC -> {
					container.hideMenuLayout()
					// Unlike fromContainer, a mosaic view with zero measured size gets no fallback
					// dimensions here.
					val xViewScaleGLX = container.measuredWidth.toFloat()
					val yViewScaleGLY = container.measuredHeight.toFloat()
					GLDisplayObject(
						objectWidth = xViewScaleGLX,
						objectHeight = yViewScaleGLY,
						nomalizedWidth = xViewScaleGLX / baseWidth,
						ratio = yViewScaleGLY / xViewScaleGLX,
						rotation = rotation,
						scaleX = scaleX,
						scaleY = scaleY,
						bitmap = null,
						viewTag = tag,
						nomalizedX = x / baseWidth.toFloat(),
						nomalizedY = y / baseHeight.toFloat(),
						normalizedCenterX = (x + xViewScaleGLX / 2f) / baseWidth.toFloat(),
						normalizedCenterY = (y + yViewScaleGLY / 2f) / baseHeight.toFloat(),
						diffScale = 1f,
						texturePreScaled = containsFillBox,
						baseSurfaceSize = if (disableDecorationSize) {
							null
						} else {
							DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
						},
					)
				}

				DecorationType.IMAGE -> {
					container.hideMenuLayout()
					val item = container.item as DecorationImageItem

					// Only the first sticker item is consulted. Without it, or without its
					// decorationHelper, the result is null even though the menu layout has already
					// been hidden.
					val sticker = item.stickerItems.firstOrNull()
					if (sticker != null) {
						val decorationHelper = sticker.decorationHelper
						if (decorationHelper != null) {
							// A view not yet laid out (size 0 or less) borrows the helper's
							// container size, truncated to Int.
							val width = when {
								container.width <= 0 -> decorationHelper.containerSize.width.toInt()
								else -> container.width
							}
							val height = when {
								container.height <= 0 -> decorationHelper.containerSize.height.toInt()
								else -> container.height
							}
							return GLDisplayObject(
								objectWidth = width.toFloat(),
								objectHeight = height.toFloat(),
								nomalizedWidth = width.toFloat() / baseWidth,
								ratio = height.toFloat() / width,
								rotation = rotation,
								scaleX = scaleX,
								scaleY = scaleY,
								bitmap = null,
								viewTag = tag,
								nomalizedX = x / baseWidth.toFloat(),
								nomalizedY = y / baseHeight.toFloat(),
								normalizedCenterX = (x + width / 2f) / baseWidth.toFloat(),
								normalizedCenterY = (y + height / 2f) / baseHeight.toFloat(),
								diffScale = 1f,
								texturePreScaled = containsFillBox,
								baseSurfaceSize = if (disableDecorationSize) {
									null
								} else {
									DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
								},
							)
						} else {
							null
						}
					} else {
						null
					}
				}

				else -> null
			}
		}

		/**
		 * Renders a caption with DecorationTextRenderer at the view's size and wraps the result.
		 * Returns null when the caption property, background source, sticker or rendered bitmap is
		 * missing. The container's item must be a DecorationTextItem.
		 */
		private fun buildCaptionObject(
			container: DecorationItemView,
			baseWidth: Int,
			baseHeight: Int,
			x: Float,
			y: Float,
			scaleX: Float,
			scaleY: Float,
			rotation: Float,
			tag: String,
			containsFillBox: Boolean,
			runtimePreviewSize: SizeCompat? = null,
		): GLDisplayObject? {
			val style = container.getCaptionProperty() ?: return null
			val source = container.getBgSource() ?: return null

			val item = container.item as DecorationTextItem

			// A CaptionTextStyle always supplies a sticker, while a CustomTextStyle may not, in
			// which case nothing is built; any other style returns null.
			val sticker = when (val textStyle = item.textStyle) {
				is CaptionTextStyle -> {
					textStyle.captionSticker
				}

				is CustomTextStyle -> {
					textStyle.captionSticker ?: return null
				}

				else -> {
					return null
				}
			}

			// The helper comes from the sticker's owner for caption styles but from the style
			// itself for custom styles; it is used only as a size fallback.
			val helper = when (val textStyle = item.textStyle) {
				is CaptionTextStyle -> {
					sticker.owner.decorationHelper
				}

				is CustomTextStyle -> {
					textStyle.decorationHelper
				}

				else -> {
					return null
				}
			}

			val width = when {
				container.width <= 0 -> helper.containerSize.width.toInt()
				else -> container.width
			}
			val height = when {
				container.height <= 0 -> helper.containerSize.height.toInt()
				else -> container.height
			}

			val renderer = DecorationTextRenderer(DecorationTextRenderer.Param(Size(width, height), container.item as DecorationTextItem, style, source))
			// Fill-box captions use renderScaledBitmap and the result is flagged texturePreScaled;
			// all others use renderToBitmap.
			val bitmap = if (containsFillBox) renderer.renderScaledBitmap() else renderer.renderToBitmap()
			if (bitmap != null) {
				container.hideMenuLayout()

				container.lastExtractedBitmap = bitmap
				// diffScale mirrors the capture paths: 1 for pre-scaled fill boxes, otherwise
				// measured width over bitmap width.
				val scaleGLX = if (containsFillBox) 1f else container.measuredWidth.toFloat() / bitmap.width

				// Object size and centre come from the view-derived width and height, while
				// nomalizedWidth and ratio come from the rendered bitmap. The two differ whenever
				// the renderer's output size differs from the view.
				return GLDisplayObject(
					objectWidth = width.toFloat(),
					objectHeight = height.toFloat(),
					nomalizedWidth = bitmap.width.toFloat() / baseWidth,
					ratio = bitmap.height.toFloat() / bitmap.width,
					rotation = rotation,
					scaleX = scaleX,
					scaleY = scaleY,
					bitmap = bitmap,
					viewTag = tag,
					nomalizedX = x / baseWidth.toFloat(),
					nomalizedY = y / baseHeight.toFloat(),
					normalizedCenterX = (x + width / 2f) / baseWidth.toFloat(),
					normalizedCenterY = (y + height / 2f) / baseHeight.toFloat(),
					texturePreScaled = containsFillBox,
					diffScale = scaleGLX,
					baseSurfaceSize = if (item.disableDecorationBaseSize) {
						null
					} else {
						runtimePreviewSize ?: DecorationRectCalculator.fitSize(baseWidth.div(baseHeight.toDouble()))
					},
				)
			}

			// Reached only when rendering produced no bitmap; the menu layout is then not hidden.
			return null
		}
	}
}
