package com.quavetia.plugin.media.codec.common

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.util.Size
import java.io.FileDescriptor
import java.io.FileNotFoundException

object BitmapSampler {
    private val emptyRect: Rect = Rect()

    /**
     * calculate halve size till meet the require
     */
    fun calculateSampleSizeHalved(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        // Example: 4000x3000 with a 1000x750 request gives 2, a 2000x1500 decode. Each doubling
        // keeps both decoded sides above the request.
        var sampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            // Keep doubling the sample size while both halved dimensions are still
            // larger than the requested height and width.
            while (height / 2 / sampleSize > reqHeight && width / 2 / sampleSize > reqWidth) {
                sampleSize *= 2
            }
        }
        return sampleSize
    }

    /**
     * If inSampleSize is >= 1, the image will be decoded such that the [.outWidth] and
     * [.outHeight] result (roughly) reduced by inSampleSize. We round to the nearest power
     * of 2 for efficiency in decoding.
     *
     * However, both the [.outWidth] and [.outHeight] will be <= target width or height
     * which is a bit different from [.calculateSampleSizeHalved]
     */
    fun calculateSampleSizeFit(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        // Example: 4000x3000 with a 1000x750 request gives 4, a 1000x750 decode. The loop stops
        // only once both sides are at or below the request.
        var sampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            while (height / sampleSize > reqHeight || width / sampleSize > reqWidth) {
                sampleSize *= 2
            }
        }
        return sampleSize
    }

    fun getResourceDecodeOptions(resource: Resources, resId: Int, reqWidth: Int, reqHeight: Int): BitmapFactory.Options? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resource, resId, options)
        // A source smaller than the request on either side gives null, and decodeResource then
        // decodes it at full size.
        if (options.outWidth < reqWidth || options.outHeight < reqHeight) {
            return null
        }
        // Calculate inSampleSize of half size, till meet the require
        options.inSampleSize = calculateSampleSizeHalved(
            options.outWidth, options.outHeight, reqWidth, reqHeight
        )
        // Cleared so that decoding with the returned options yields pixels, not just bounds.
        options.inJustDecodeBounds = false
        return options
    }

    fun getFileDescriptorOptions(fd: FileDescriptor, reqWidth: Int, reqHeight: Int, fit: Boolean = false): BitmapFactory.Options? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFileDescriptor(fd, null, options)
        if (fit) {
            // Fit mode gives up only when both sides are smaller. Halved mode below gives up when
            // either side is.
            if (options.outWidth < reqWidth && options.outHeight < reqHeight) return null
            else {
                options.inSampleSize =
                    calculateSampleSizeFit(options.outWidth, options.outHeight, reqWidth, reqHeight)

            }
        } else {
            if (options.outWidth < reqWidth || options.outHeight < reqHeight) return null
            else {
                options.inSampleSize =
                    calculateSampleSizeHalved(options.outWidth, options.outHeight, reqWidth, reqHeight)
            }
        }
        options.inJustDecodeBounds = false
        return options
    }

    /**
     * get still the decode options for target rect, will evaluate the sample size with the
     * target size, larger will be adjusted
     */
    fun getUriDecodeOptions(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): BitmapFactory.Options? {
        // Only FileNotFoundException is caught. A null descriptor from the resolver also ends in
        // null.
        val descriptor = try {
            context.contentResolver.openFileDescriptor(uri, "r")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } ?: return null

        descriptor.use {
            val fd = it.fileDescriptor

            return getFileDescriptorOptions(fd, reqWidth, reqHeight)?.apply {
                // The returned options keep inJustDecodeBounds set, so decoding with them yields
                // no bitmap until it is cleared.
                inJustDecodeBounds = true
                BitmapFactory.decodeFileDescriptor(fd, null, this)
            }
        }
    }

    fun getResourceBounds(resource: Resources, resId: Int): Size {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeResource(resource, resId, options)

        return Size(options.outWidth, options.outHeight)
    }

    fun decodeUri(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int, fit: Boolean = false): Bitmap? {
        val descriptor = try {
            context.contentResolver.openFileDescriptor(uri, "r")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } ?: return null

        descriptor.use {
            val fd = it.fileDescriptor

            // The bounds pass and this decode read the same open descriptor. Null options, for a
            // source that is too small, mean a full-size decode.
            return BitmapFactory.decodeFileDescriptor(fd, null,
                getFileDescriptorOptions(fd, reqWidth, reqHeight, fit)
            )
        }
    }

    fun decodeResource(resource: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap? {
        return BitmapFactory.decodeResource(
            resource, resId, getResourceDecodeOptions(resource, resId, reqWidth, reqHeight)
        )
    }
}
