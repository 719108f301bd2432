/*
 * Decodes, measures, rotates, scales and saves Android bitmaps, reading most images through the
 * content resolver of PluginConfig.appContext. getImageSize and getResourceSize decode bounds
 * only, and those dimensions let the scaling helpers decide whether to work at all and what output
 * size to use, through computeFitSize or a width-based ratio. The URI scalers chain a size probe,
 * a full decode, createScaledBitmap and saveBitmap. The save helpers report success by returning
 * the destination path and failure by returning an empty string. The only shared state is
 * sizeCache, which holds dimensions per resource ID and is never cleared.
 */
package com.quavetia.plugin.media.codec.common

import android.media.ExifInterface
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.Maybe

/**
 * 图片操作工具类
 *
 * 提供图片解码、缩放、旋转、保存等功能
 */
object ImageUtils {

    /**
     * Makes the longer side equal maxSize and keeps the aspect ratio, truncating the other side.
     * For example, 4000x3000 with maxSize 1080 gives a ratio of 1.333, so the result is 1080x810.
     * A square image takes the else branches and becomes maxSize x maxSize. A zero height gives an
     * infinite ratio, and the callers in this object reject zero sizes before calling.
     */
    fun computeFitSize(size: Size, maxSize: Int): Size {
        val aspectRatio = size.width.toFloat() / size.height.toFloat()
        val targetWidth = if (aspectRatio > 1) maxSize else (maxSize * aspectRatio).toInt()
        val targetHeight = if (aspectRatio > 1) (maxSize / aspectRatio).toInt() else maxSize
        return Size(targetWidth, targetHeight)
    }

    /**
     * 从 URI 解码 Bitmap
     *
     * @param context 上下文
     * @param uri 图片 URI
     * @return Bitmap 对象，解码失败返回 null
     */
    fun decodeUriBitmap(context: Context, uri: Uri): Bitmap? {
        try {
            // openFileDescriptor may return null, and the code then falls through to return null.
            // use closes the descriptor after decoding. Only FileNotFoundException is caught, so
            // other exceptions reach the caller.
            context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                return BitmapFactory.decodeFileDescriptor(pfd.fileDescriptor)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 根据选项从 URI 解码 Bitmap
     *
     * @param context 上下文
     * @param uri 图片 URI
     * @param options 解码选项
     * @return Bitmap 对象，解码失败返回 null
     */
    fun decodeUriBitmapWithOptions(
        context: Context,
        uri: Uri,
        options: BitmapFactory.Options
    ): Bitmap? {
        try {
            // The options are passed through unchanged. With inJustDecodeBounds set, the call
            // returns null but fills outWidth and outHeight, and decodeSampledFile relies on this
            // for its first pass.
            context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                return BitmapFactory.decodeFileDescriptor(pfd.fileDescriptor, null, options)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Keyed by resource ID alone, not by the Resources instance. A later call with different
     * Resources for the same ID gets the first size stored.
     */
    private val sizeCache = HashMap<Int, Size>()

    /**
     * 获取本地资源的图片尺寸（结果会被缓存）
     *
     * @param resources 资源对象
     * @param resId 资源 ID
     * @return 图片尺寸 Size
     */
    fun getResourceSize(resources: Resources, resId: Int): Size {
        // A cache hit returns at once and skips decoding entirely.
        sizeCache[resId]?.run {
            return this
        }
        val options = Options().apply {
            // Bounds-only decoding reads the header without allocating pixel memory.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeResource(resources, resId, options)
        val size = Size(options.outWidth, options.outHeight)
        // The size is stored whatever the decode produced, so a failed measurement is also cached
        // for that ID.
        sizeCache[resId] = size
        return size
    }

    /**
     * 获取 URI 指向图片的尺寸
     *
     * @param uri 图片 URI
     * @return 图片尺寸 Size，失败返回 Size(0, 0)
     */
    fun getImageSize(uri: Uri?): Size {
        // A null uri skips everything and yields Size(0, 0).
        uri?.let {
            try {
                val context = PluginConfig.appContext
                // Declared outside use so the result can leave the lambda; it stays null when the
                // resolver returns no descriptor.
                var size: Size? = null
                context.contentResolver.openFileDescriptor(it, "r").use { pfd ->
                    pfd?.let {
                        val options = Options().apply {
                            inJustDecodeBounds = true
                        }
                        // The returned bitmap is ignored; with inJustDecodeBounds only the out
                        // fields on options matter.
                        BitmapFactory.decodeFileDescriptor(pfd.fileDescriptor, null, options)
                        val width = options.outWidth
                        val height = options.outHeight
                        size = Size(width, height)
                    }
                }
                size?.run {
                    return this
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }
        // Callers treat a zero width or height as failure.
        return Size(0, 0)
    }

    /**
     * 垂直翻转图片
     *
     * @param bitmap 原始 Bitmap
     * @return 翻转后的 Bitmap
     */
    fun flipVertical(bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val m = Matrix()
        // A scale of (1, -1) mirrors the rows top to bottom. createBitmap places the transformed
        // result back at the origin, and the true filter flag smooths it.
        m.setScale(1f, -1f)
        return Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height, m, true
        )
    }

    /**
     * 获取图片的旋转角度（基于 Exif 信息）
     *
     * @param uri 图片 URI
     * @return 旋转角度（0, 90, 180, 270）
     */
    @Throws(IOException::class)
    fun getExifRotation(uri: Uri): Int {
        val context = PluginConfig.appContext
        var rotate: Int? = null
        try {
            // FileNotFoundException is caught and gives 0. Any other IOException from
            // ExifInterface propagates, as the @Throws declares.
            context.contentResolver.openFileDescriptor(uri, "r").use { pfd ->
                pfd?.let {
                    val exif = ExifInterface(it.fileDescriptor)
                    // A missing Orientation tag defaults to 1, which exifToDegrees maps to 0.
                    rotate = exifToDegrees(exif.getAttributeInt("Orientation", 1))
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return rotate ?: 0
    }

    /**
     * 从输入流直接读取旋转角度（用于从 URI 读取）
     *
     * @param uri 图片 URI
     * @return 旋转角度（0, 90, 180, 270），失败返回 -1
     */
    fun readRotationFromStream(uri: Uri): Int {
        val contentResolver = PluginConfig.appContext.contentResolver
        var ips: InputStream? = null
        val exif = try {
            // If the resolver returns null the method returns -1. The finally block still runs,
            // and there is nothing to close.
            ips = contentResolver.openInputStream(uri) ?: return -1
            ExifInterface(ips)
        } catch (e: IOException) {
            e.printStackTrace()
            return -1
        } finally {
            // The stream is closed before any attribute is queried, so ExifInterface has to read what
            // it needs while it is being constructed.
            try {
                ips?.close()
            } catch (e: Throwable) {
                // 关闭失败时忽略
            }
        }
        // The default of -1 falls to the else branch, so a missing tag yields 0. Only an open or
        // parse failure yields -1. Mirrored orientations such as 2, 4, 5 and 7 also yield 0.
        return when (exif.getAttributeInt("Orientation", -1)) {
            3 -> 180
            6 -> 90
            8 -> 270
            else -> 0
        }
    }

    /**
     * 旋转图片（不处理 Exif）
     *
     * @param bitmap 原始 Bitmap
     * @param angle 旋转角度（度）
     * @return 旋转后的 Bitmap（可能是原始对象，如果角度为 0）
     */
    fun rotateBitmap(bitmap: Bitmap?, angle: Int): Bitmap? {
        bitmap ?: return null
        // With angle 0 the same instance is returned, not a copy, so callers must not recycle the
        // input expecting a separate result.
        if (angle == 0) {
            return bitmap
        }
        val m = Matrix()
        // The rotation is about the image centre. createBitmap sizes the output to the rotated
        // bounds, so 90 degrees on 400x300 gives 300x400.
        m.setRotate(angle.toFloat(), bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }

    /**
     * 解码并缩放图片（不处理 Exif），宽高均小于目标尺寸时返回 null
     */
    fun decodeScaledBitmap(uri: Uri, targetSize: Int): Bitmap? {
        val size = getImageSize(uri)
        val height = size.height
        val width = size.width
        // At least one side must reach targetSize. computeFitSize then sets the longer side to
        // targetSize, so the output never upscales. For example, 500x1200 with target 1080 becomes
        // 450x1080.
        if (width == 0 || height == 0 || (width < targetSize && height < targetSize)) {
            return null
        }
        val context = PluginConfig.appContext
        try {
            context.contentResolver.openFileDescriptor(uri, "r").use { pfd ->
                return pfd?.let {
                    // The whole image is decoded at full resolution before scaling. A null decode
                    // makes the use block return null.
                    BitmapFactory.decodeFileDescriptor(it.fileDescriptor)?.let { bitmap ->
                        val target = computeFitSize(size, targetSize)
                        // The false flag turns off bilinear filtering while scaling.
                        Bitmap.createScaledBitmap(bitmap, target.width, target.height, false)
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Decodes in two passes: first the bounds, then a power-of-two subsampled decode, so the
     * full-size pixels are never allocated.
     */
    fun decodeSampledFile(filePath: String, maxSize: Int = 1080): Bitmap? {
        //第一次解析将 inJustDecodeBounds 设置为 true ，解析一次图片
        val options = Options().apply {
            inJustDecodeBounds = true
        }

        // If the file cannot be opened, outWidth and outHeight stay 0, inSampleSize stays 1, and
        // the second pass also returns null.
        decodeUriBitmapWithOptions(PluginConfig.appContext, FileUri.getOrCreate(filePath).uri, options)
        //通过上述步骤解析获得的 options.outWidth 等参数立即给他下一次解析使用
        val imageWidth = options.outWidth
        val imageHeight = options.outHeight
        var inSampleSize = 1
        if (imageHeight > maxSize || imageWidth > maxSize) {
            // The doubling stops once either side drops below maxSize. For example, 4000x3000 with
            // maxSize 1080 tries 2 (2000x1500) and then 4 (1000x750), and stops at 4. With
            // 5000x1200 it stops at 2, giving 2500x600, so the longer side can still exceed
            // maxSize.
            while ((imageHeight / inSampleSize) >= maxSize
                && (imageWidth / inSampleSize) >= maxSize
            ) {
                inSampleSize *= 2
            }
        }

        //第二次解析使用新的 options，按计算出的 inSampleSize 进行采样解码
        val sampleOptions = Options().apply {
            this.inSampleSize = inSampleSize
            this.inPurgeable = true
        }

        return decodeUriBitmapWithOptions(
            PluginConfig.appContext,
            FileUri.getOrCreate(filePath).uri,
            sampleOptions
        )
    }

    /**
     * 保存 Bitmap 到指定路径
     *
     * @param bitmap Bitmap 对象
     * @param destPath 目标文件路径
     * @param outputType 压缩格式（JPEG, PNG, WEBP）
     * @return 保存的文件路径，失败返回空字符串
     */
    fun saveBitmap(
        bitmap: Bitmap?,
        destPath: String,
        outputType: CompressFormat = CompressFormat.JPEG,
    ): String {
        // A null bitmap returns an empty string without touching the filesystem.
        bitmap ?: return ""
        val imgFile = File(destPath)
        try {
            if (!imgFile.parentFile.exists()) {
                imgFile.parentFile.mkdirs()
            }
            // createNewFile returns false for an existing file. That file then passes the exists
            // check and is overwritten by FileOutputStream.
            imgFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // IOException from directory or file creation is only logged, so this check is the real
        // gate.
        if (!imgFile.exists()) {
            return ""
        }
        var os: FileOutputStream? = null
        try {
            os = FileOutputStream(imgFile)
            // The quality is fixed at 100, and PNG compression ignores quality anyway. A false
            // result returns an empty string after the finally block closes the stream.
            if (!bitmap.compress(outputType, 100, os)) return ""
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        } finally {
            // Flush and close failures are swallowed, and destPath is still returned.
            try {
                os?.flush()
                os?.close()
            } catch (e: Exception) {
                // 关闭失败时忽略
            }
        }
        return destPath
    }

    /**
     * 保存 Bitmap 为 PNG，写入或关闭失败时回调 onFail
     *
     * @return 保存的文件路径，失败返回空字符串
     */
    fun savePng(
        bitmap: Bitmap?,
        destPath: String,
        quality: Int = 100,
        onFail: (() -> Unit)? = null,
    ): String {
        // Works like saveBitmap but always writes PNG and reports failures through onFail.
        bitmap ?: return ""
        val imgFile = File(destPath)
        try {
            if (!imgFile.parentFile.exists()) {
                imgFile.parentFile.mkdirs()
            }
            imgFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (!imgFile.exists()) {
            return ""
        }
        var os: FileOutputStream? = null
        try {
            os = FileOutputStream(imgFile)
            // On a false compress, onFail runs here. It can run a second time in the finally block
            // if closing also fails.
            if (!bitmap.compress(CompressFormat.PNG, quality, os)) {
                onFail?.invoke()
                return ""
            }
        } catch (e: IOException) {
            e.printStackTrace()
            onFail?.invoke()
            return ""
        } finally {
            try {
                os?.flush()
                os?.close()
            } catch (e: Exception) {
                // A close failure invokes onFail but still returns destPath, so the callback and
                // the return value can disagree.
                onFail?.invoke()
            }
        }
        return destPath
    }

    /**
     * 保存 Bitmap 为 PNG 格式
     *
     * @param bitmap Bitmap 对象
     * @param destPath 目标文件路径
     * @return 保存的文件路径，失败返回空字符串
     */
    fun saveAsPng(bitmap: Bitmap?, destPath: String): String {
        // Delegates to saveBitmap, so no failure callback is available here.
        return saveBitmap(bitmap, destPath, CompressFormat.PNG)
    }

    /**
     * 从 URI 解码并缩放图片，然后保存到本地
     *
     * @param uri 图片 URI
     * @param saveFilePath 保存路径
     * @param targetSize 目标宽度，原图宽度小于它时不保存
     * @return 是否保存成功
     */
    fun saveScaledFromUri(uri: Uri, saveFilePath: String, targetSize: Int): Boolean {
        var result = false
        val size = getImageSize(uri)
        val height = size.height
        val width = size.width
        // Only the width is checked against targetSize, unlike decodeScaledBitmap, so a narrow but
        // tall image is rejected.
        if (width == 0
            || height == 0
            || width < targetSize
        ) {
            return false
        }
        val context = PluginConfig.appContext
        try {
            context.contentResolver.openFileDescriptor(uri, "r").use { pfd ->
                val bitmap = pfd?.let {
                    // Returning false inside use still closes the descriptor.
                    BitmapFactory.decodeFileDescriptor(it.fileDescriptor)
                        ?: return false
                } ?: return false
                val newWidth = targetSize
                // The width is set to targetSize and the height keeps the ratio, so 3000x2000 with
                // target 1080 becomes 1080x720.
                val newHeight = (newWidth * (height.toFloat() / width)).toInt()
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
                // Saved as JPEG through saveBitmap's default format.
                result = saveBitmap(scaledBitmap, saveFilePath).isNotEmpty()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 从 URI 解码并缩放图片，返回缩放后的尺寸
     *
     * @param uri 图片 URI
     * @param saveFilePath 保存路径
     * @param targetSize 目标尺寸（最大边长）
     * @param format 保存格式
     * @return 缩放后的尺寸，失败返回 null
     */
    fun saveScaledFromUriReturningSize(uri: Uri, saveFilePath: String, targetSize: Int, format: CompressFormat = CompressFormat.PNG): Size? {
        val size = getImageSize(uri)
        val height = size.height
        val width = size.width
        // Uses the same gate as decodeScaledBitmap. The default format here is PNG, while
        // saveBitmap defaults to JPEG.
        if (width == 0 || height == 0 || (width < targetSize && height < targetSize)) {
            return null
        }
        val context = PluginConfig.appContext
        try {
            context.contentResolver.openFileDescriptor(uri, "r").use { pfd ->
                val bitmap = pfd?.let {
                    BitmapFactory.decodeFileDescriptor(it.fileDescriptor)
                        ?: return null
                } ?: return null
                val target = computeFitSize(size, targetSize)
                val scaledBitmap =
                    Bitmap.createScaledBitmap(bitmap, target.width, target.height, false)
                val str = saveBitmap(scaledBitmap, saveFilePath, format)
                // The size is returned only when saveBitmap gave back a non-empty path.
                if (str.isNotEmpty()) return target
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 缩放并保存 Bitmap
     *
     * @param bitmap 原始 Bitmap
     * @param destPath 目标路径
     * @param quality 质量（0-100）
     * @param maxWidth 最大宽度
     * @return 保存的文件路径
     */
    fun saveScaledBitmap(
        bitmap: Bitmap,
        destPath: String,
        quality: Int,
        maxWidth: Int,
    ): String {
        // A bitmap narrower than maxWidth is saved unscaled. For example, 2000x1500 with maxWidth
        // 800 gives a scale of 0.75 and an 800x600 output.
        if (bitmap.width < maxWidth) {
            return savePng(bitmap, destPath, quality)
        }
        val scale = bitmap.height.toFloat() / bitmap.width.toFloat()
        val width = maxWidth
        val height = (maxWidth * scale).toInt()
        // Always PNG, and no onFail is passed, so failures show only as an empty string.
        return savePng(
            Bitmap.createScaledBitmap(bitmap, width, height, false),
            destPath, quality
        )
    }

    /**
     * 异步保存多个 Bitmap
     *
     * @param id 返回值（用于链式调用）
     * @param destParent 目标父目录
     * @param title 文件名前缀
     * @param bitmaps Bitmap 列表
     * @return 包含返回值的 RxSingle
     */
    fun saveFrames(id: Long, destParent: String, title: String, bitmaps: List<Bitmap>): Maybe<Long> {
        // Files are named title_0000, title_0001 and so on under destParent/title. If any savePng
        // result is empty, the Maybe ends with an IOException instead of id.
        return bitmaps.mapIndexed { index, bitmap ->
            Pair(
                bitmap,
                String.format(
                    Locale.US, "%s_%04d",
                    title, index
                )
            )
        }.run { Observable.fromIterable(this) }
            .flatMapSingle { (bitmap, resName) ->
                Single.fromCallable { savePng(bitmap, "$destParent/$title/$resName.png") }
                    .subscribeOn(Schedulers.io())
            }
            .subscribeOn(Schedulers.io())
            .toList()
            .cache()
            .map { paths -> if (paths.any { it.isEmpty() }) throw IOException("frame not saved") else id }
            .toMaybe()
    }

    /**
     * 将 Exif 方向值转换为角度
     *
     * @param exifOrientation Exif 方向值
     * @return 旋转角度（度）
     */
    private fun exifToDegrees(exifOrientation: Int): Int {
        // Only orientations 3, 6 and 8 produce a rotation; every other value, mirrored ones
        // included, gives 0.
        return when (exifOrientation) {
            3 -> 180
            6 -> 90
            8 -> 270
            else -> 0
        }
    }
}
