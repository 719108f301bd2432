package com.quavetia.stuckyi.common.view.mask

import android.content.Context
import android.view.View

/**
 * A view that draws nothing. The mask layouts size, turn and move it like the clip's texture, then
 * read its matrix, left and top to map the texture's corners into their own coordinates.
 */
class EmptyMaskView(context: Context) : View(context)
