/*
 * Three filter kinds; Java serialization stores each constant by its name.
 */
package com.quavetia.stuckyi.data.api.model

import java.io.Serializable
import unnamed.JsonSerializable

enum class FilterType : Serializable, JsonSerializable {
    SERVER, BUILT_IN, TEMPLATE
}
