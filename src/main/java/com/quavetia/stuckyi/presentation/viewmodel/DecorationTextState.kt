/*
 * Pairs a decoration text item with the kind of change it had, and enabled defaults to false.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

class DecorationTextState(
    val item: DecorationTextItem,
    val type: DecorationChangeType,
    val enabled: Boolean = false
)
