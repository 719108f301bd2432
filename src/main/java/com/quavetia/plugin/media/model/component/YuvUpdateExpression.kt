/*
 * Receives decoded frame YUV data, clears it, and tracks an update flag and media key.
 */
package com.quavetia.plugin.media.model.component

import com.quavetia.plugin.media.codec.common.DecodedFrame

interface YuvUpdateExpression {
    var yuvDataUpdated: Boolean
    fun updateYUVData(frame: DecodedFrame)
    fun clearYUVData()
    var mediaPlayInfoKey: Int
}
