/*
 * Enumerates three named display states: VISIBLE, GONE and DISABLE.
 */
package com.quavetia.stuckyi.common.view

enum class VisibilityMode {
    VISIBLE, GONE, DISABLE
}
