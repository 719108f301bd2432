/*
 * Tests whether a Trim's anchor contains the Long value supplied at construction.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.component.Trim

private class AnchorContainsPredicate(private val value: Long) : (Trim<*>) -> Boolean {
    override fun invoke(it: Trim<*>): Boolean {
        return it.anchor.contains(value)
    }
}
