/*
 * Singleton factory that returns a new ExtraFragment from ExtraFragment.FACTORY on each call.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.ExtraFragment

@Suppress("UNCHECKED_CAST")
object ExtraFragmentFactory : () -> Fragment{
    override fun invoke() = ExtraFragment.FACTORY.newInstance()
}
