/*
 * Singleton factory that returns a new ConfigFragment from ConfigFragment.FACTORY on each call.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.ConfigFragment

@Suppress("UNCHECKED_CAST")
object ConfigFragmentFactory : () -> Fragment {
    override fun invoke(): Fragment {
        return ConfigFragment.FACTORY.newInstance()
    }
}
