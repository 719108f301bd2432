/*
 * Picks sizes, rotations and the rotation-degrees format key according to codecType. Under CODEC
 * the output size and rotation are used and the source rotation is written into the track format
 * only when missing; under DRAWER the source values are used, the rotation key is forced to 0, and
 * sizeForRotation swaps width and height for odd quarter turns. sizeForDegrees works the other way
 * round, swapping only under CODEC. computeOutputSize combines pickSize with an oriented
 * restriction box before FillMode.fitSize.
 */
package unnamed

import android.media.MediaFormat
import android.util.Size
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.Rotation

enum class RenderMode {
    CODEC,
    DRAWER;

    companion object {
        fun pickRotation(srcRotation: Rotation, outRotation: Rotation): Rotation {
            return when(codecType) {
                CODEC -> outRotation
                DRAWER -> srcRotation
            }
        }

        fun pickSize(srcSize: Size, outSize: Size): Size {
            return when(codecType) {
                CODEC -> outSize
                DRAWER -> srcSize
            }
        }

        fun sizeForRotation(srcWidth: Int, srcHeight: Int, srcRotation: Rotation): Size {
            return when (codecType) {
                CODEC -> Size(srcWidth, srcHeight)
                DRAWER -> {
                    // 270 / 90 = 3 is odd, so 1920x1080 becomes 1080x1920; 180 gives 2 and keeps
                    // the size, and integer division turns 45 into 0.
                    val rotationCount = srcRotation.rotation / 90
                    if (rotationCount % 2 == 0) {
                        Size(srcWidth, srcHeight)
                    } else {
                        Size(srcHeight, srcWidth)
                    }
                }
            }
        }

        fun sizeForDegrees(srcWidth: Int, srcHeight: Int, degrees: Int): Size {
            return when (codecType) {
                CODEC -> {
                    // Same parity rule: 90 degrees turns 1920x1080 into 1080x1920, while 0 or 180
                    // keeps it.
                    val rotationCount = degrees / 90
                    if (rotationCount % 2 == 0) {
                        Size(srcWidth, srcHeight)
                    } else {
                        Size(srcHeight, srcWidth)
                    }
                }
                else -> {
                    Size(srcWidth, srcHeight)
                }
            }
        }

        fun applyRotationMetadata(trackFormat: MediaFormat, srcRotation: Rotation) {
            when (codecType) {
                CODEC -> {
                    // An existing rotation-degrees value is left as it is.
                    if (!trackFormat.containsKey("rotation-degrees")) {
                        trackFormat.setInteger("rotation-degrees", srcRotation.rotation)
                    }
                }
                DRAWER -> {
                    trackFormat.setInteger("rotation-degrees", 0)
                }
            }
        }

        fun computeOutputSize(srcSize: Size, outSize: Size, restrictSize: Size, rotation: Rotation): Size {
            val computedOutputSize: Size = pickSize(srcSize, outSize)
            var computedRestrictSize: Size = restrictSize
            // Portrait sources get a portrait restriction
            if (computedOutputSize.width < computedOutputSize.height) {
                // With a 1920x1080 restriction and a 720x1280 output, the box becomes 1080x1920,
                // so its shorter side lines up with the portrait width.
                val width = minOf(restrictSize.width, restrictSize.height)
                val height = maxOf(restrictSize.width, restrictSize.height)
                computedRestrictSize = Size(width, height)
            }
            return FillMode.fitSize(
                rotation.rotation,
                computedOutputSize.width,
                computedOutputSize.height,
                computedRestrictSize.width,
                computedRestrictSize.height
            ).toSize()
        }
    }
}
