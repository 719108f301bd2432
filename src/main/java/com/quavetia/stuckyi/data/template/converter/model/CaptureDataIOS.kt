/*
 * Records a capture's media key, an integer option and its capture time.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class CaptureDataIOS(
    val mediaKey: CaptureDataMediaKeyIOS,
    val option: Int,
    val capturedTime: CMTime
)
