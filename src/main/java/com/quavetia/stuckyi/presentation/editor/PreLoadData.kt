package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import unnamed.DecorationLayer

/**
 * Data class holding preloaded decoration layer data
 */
data class PreLoadData(
    val data: DecorationLayer,
    val trim: Trim<*>,
    val displayObject: GLDisplayObject?,
    val index: Int
)
