/*
 * Menu-item filter that accepts every EditorMenuItem, so no item is ever excluded.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.presentation.editor.EditorMenuItem

internal object AlwaysTrueFilter : Function1<EditorMenuItem, Boolean> {
    override fun invoke(item: EditorMenuItem) = true
}
