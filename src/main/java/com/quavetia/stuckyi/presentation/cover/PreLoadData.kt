/*
 * Immutable record that pairs a decoration layer with its trim, its optional GL display object and
 * its index.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import unnamed.DecorationLayer

data class PreLoadData(
    val data: DecorationLayer,
    val trim: Trim<*>,
    val displayObject: GLDisplayObject?,
    val index: Int,
)
