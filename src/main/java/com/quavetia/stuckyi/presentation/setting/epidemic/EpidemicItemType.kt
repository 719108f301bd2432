/*
 * Enumerates two kinds of list entries: a message row and a platform row.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

enum class EpidemicItemType {
    MESSAGE,
    PLATFORM
}
