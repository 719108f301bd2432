/*
 * Bundles a decoration item with its status and four flags; three default to true,
 * releaseNavigator to false.
 */
package com.quavetia.stuckyi.ui.decoration.view

import com.quavetia.stuckyi.ui.decoration.data.DecorationItem

data class DecoEvent (
        val status: DecoEventStatus,
        val item: DecorationItem,
        val requestRender: Boolean = true,
        val focusNavigator: Boolean = true,
        val enable: Boolean = true,
        val releaseNavigator: Boolean = false,
)
