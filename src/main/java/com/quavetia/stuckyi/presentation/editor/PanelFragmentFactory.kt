/*
 * Supplies a new PanelFragment from its factory every time it is invoked.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.PanelFragment

@Suppress("UNCHECKED_CAST")
internal val PanelFragmentFactory: () -> Fragment = {
    PanelFragment.FACTORY.newInstance()
}
