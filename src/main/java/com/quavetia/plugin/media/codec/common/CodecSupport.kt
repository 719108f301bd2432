/*
 * Tells whether a MediaCodecInfo is software-only, using the platform flag on Android Q and newer
 * and a name check before that.
 */
package com.quavetia.plugin.media.codec.common

import android.media.MediaCodecInfo
import android.os.Build

/**
 * 判断是否为软件解码器
 */
fun MediaCodecInfo.isSoftwareOnly(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	isSoftwareOnly
} else {
	CodecSupport.isSoftwareCodecName(this.name)
}

/**
 * 判断解码器名称
 */
object CodecSupport {
/**
 * Case-insensitive, so OMX.google.aac.decoder counts as software.
 */
fun isSoftwareCodecName(codecName: String) =
	codecName.startsWith("omx.google", true) || codecName.startsWith("c2.android", true)
}
