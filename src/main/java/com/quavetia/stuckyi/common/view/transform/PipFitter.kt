/*
 * Computes the size and zoom factor for laying a picture-in-picture layer over a base layer on a
 * render surface. fitToSurface keeps a size that already fits and otherwise passes it to
 * RenderMode.computeOutputSize. calculateZoomScale sizes each layer with fitToSurface for images
 * and with the ScaleStrategy for other types. It turns each size into surface-relative scale
 * factors with PipTrimTransform.computeSourceMatrix and compares the two layers to get the PiP
 * multiplier.
 */
package com.quavetia.stuckyi.common.view.transform

import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.decoder.ScaleStrategy
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import unnamed.RenderMode

object PipFitter {

    /**
     * @return pipSize가 surfaceSize 안에 들어가면 그대로, 아니면 surfaceSize에 맞춘 SizeCompat.
     */
    fun fitToSurface(
        pipSize: SizeCompat,
        surfaceSize: SizeCompat
    ): SizeCompat {
        // pipSize 이 surfaceSize 보다 작다면 fit 하지 않음.
        return if (pipSize.width <= surfaceSize.width && pipSize.height <= surfaceSize.height) {
            // Equal sides count as fitting, so 1080x1920 on a 1080x1920 surface comes back as the
            // same instance.
            pipSize
        } else {
            // The PiP size fills both of the first two arguments, with no rotation.
            RenderMode.computeOutputSize(
                pipSize.toSize(),
                pipSize.toSize(),
                surfaceSize.toSize(),
                Rotation.NORMAL
            ).let {
                SizeCompat(it.width, it.height)
            }
        }
    }

    /**
     * 베이스 미디어와 PiP 미디어의 화면상 크기를 비교해 PiP에 곱할 배율을 계산.
     */
    fun calculateZoomScale(
        baseMediaType: MediaItemType,
        pipMediaType: MediaItemType,
        baseMediaSize: SizeCompat,
        pipMediaSize: SizeCompat,
        surfaceSize: SizeCompat,
        drainBufferType: ScaleStrategy,
        fillSurface: Boolean?
    ): Float {
        // One instance serves both calls below. computeSourceMatrix returns the same reused
        // 9-element buffer each time, so each result is copied into plain floats before the next
        // call overwrites it.
        val pipTrimTransform = PipTrimTransform()

        // 1. 베이스 미디어 스케일 계산
        val (baseScaleXValue, baseScaleYValue) = run {
            val baseSize = if (baseMediaType == MediaItemType.IMAGE) {
                PipFitter.fitToSurface(baseMediaSize, surfaceSize).toSize()
            } else {
                drainBufferType.scaleFor(
                    baseMediaSize.width,
                    baseMediaSize.height,
                    baseMediaType
                )
            }
            pipTrimTransform.computeSourceMatrix(
                srcSize = SizeCompat.fromSize(baseSize),
                surfaceSize = surfaceSize
            ).let {
                // Slots 0 and 4 are the diagonal of the row-major 3x3, which is the projected x
                // and y scale.
                it[0] to it[4]
            }
        }

        // 2. PiP 미디어 스케일 계산
        val (pipScaleXValue, pipScaleYValue, pipAspectRatio) = run {
            val pipSize = if (pipMediaType == MediaItemType.IMAGE) {
                PipFitter.fitToSurface(pipMediaSize, surfaceSize).toSize()
            } else {
                drainBufferType.scaleFor(
                    pipMediaSize.width,
                    pipMediaSize.height,
                    pipMediaType
                )
            }
            // The aspect uses the raw PiP size, not the fitted or strategy-scaled one. A zero
            // height gives Infinity or NaN instead of throwing.
            val pipAspectRatio = pipMediaSize.width.toFloat() / pipMediaSize.height
            pipTrimTransform.computeSourceMatrix(
                srcSize = SizeCompat.fromSize(pipSize),
                surfaceSize = surfaceSize
            ).let {
                Triple(it[0], it[4], pipAspectRatio)
            }
        }

        val scaledBaseWidth = surfaceSize.width * baseScaleXValue
        val scaledBaseHeight = surfaceSize.height * baseScaleYValue
        val scaledPipWidth = surfaceSize.width * pipScaleXValue
        val scaledPipHeight = surfaceSize.height * pipScaleYValue

        val baseAspectRatio = scaledBaseWidth / scaledBaseHeight

        // A null fillSurface takes the same path as false.
        return when (fillSurface) {
            true -> {
                when {
                    // A landscape PiP matches the base width: base 1000x800 and PiP 500x250 give
                    // 2. Only when the widths already match exactly and the PiP is taller does it
                    // use the height ratio, so heights 400 and 500 give 0.8.
                    pipAspectRatio > 1 -> {
                        val pipScaleX = scaledBaseWidth / scaledPipWidth
                        if (pipScaleX == 1f && scaledBaseHeight < scaledPipHeight) scaledBaseHeight / scaledPipHeight else pipScaleX
                    }

                    // A portrait PiP mirrors the landscape case, with height as the main axis.
                    pipAspectRatio < 1 -> {
                        val pipScaleY = scaledBaseHeight / scaledPipHeight
                        if (pipScaleY == 1f && scaledBaseWidth < scaledPipWidth) scaledBaseWidth / scaledPipWidth else pipScaleY
                    }

                    else -> {
                        // A square PiP gets a width equal to the base's shorter side.
                        minOf(scaledBaseWidth, scaledBaseHeight) / scaledPipWidth
                    }
                }
            }

            else -> {
                // This fits the PiP inside the base. A base of 1000x500 (aspect 2) and a PiP of
                // 600x400 (aspect 1.5) match heights: 500/400 = 1.25, which gives 750x500.
                if (baseAspectRatio >= pipAspectRatio) {
                    scaledBaseHeight / scaledPipHeight
                } else {
                    scaledBaseWidth / scaledPipWidth
                }
            }
        }
    }

}
