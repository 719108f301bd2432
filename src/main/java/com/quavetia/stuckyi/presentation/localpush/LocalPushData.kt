/*
 * Serializable record of a push target id, with a nullable flag marking its push as finished.
 */
package com.quavetia.stuckyi.presentation.localpush

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class LocalPushData : Serializable, JsonSerializable {
    var id: String = "projectId"
    var isPushFinished: Boolean ?= false
}
