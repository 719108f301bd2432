/*
 * Supplies a new PanelFragment from its factory each time it is called.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.PanelFragment

@Suppress("UNCHECKED_CAST")
internal val EffectPanelFactory: () -> Fragment = {
    PanelFragment.FACTORY.newInstance()
}
