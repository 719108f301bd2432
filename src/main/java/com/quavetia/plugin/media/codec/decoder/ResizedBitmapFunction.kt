package com.quavetia.plugin.media.codec.decoder

import android.graphics.Bitmap
import com.quavetia.plugin.media.model.VideoResolution

/**
 * Function1 Lambda: 获取调整后的 Bitmap
 *
 * 加载并调整指定路径图片的大小。
 *
 * Lambda签名：(String) -> Bitmap
 *
 * @param videoResolution VideoResolution 实例，用于获取调整后的 Bitmap（receiver）
 */
internal class ResizedBitmapFunction(
    private val videoResolution: VideoResolution
) : Function1<String, Bitmap> {
    /**
     * Passes the path straight to getResizedBitmap; nothing is cached here.
     */
    override fun invoke(p1: String): Bitmap = videoResolution.getResizedBitmap(p1)
}
