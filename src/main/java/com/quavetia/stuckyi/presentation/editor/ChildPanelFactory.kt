/*
 * Supplies a new PanelFragment from its factory on each call.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.PanelFragment

@Suppress("UNCHECKED_CAST")
internal val ChildPanelFactory: () -> Fragment = {
    PanelFragment.FACTORY.newInstance()
}
