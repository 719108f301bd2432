package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.fragment.app.Fragment
import unnamed.ExportResolutionFragment

/**
 * Serves as a Fragment supplier; every invoke goes to ExportResolutionFragment.newInstance.
 */
internal object FragmentFactory : (() -> Fragment) {
    override fun invoke(): Fragment {
        return ExportResolutionFragment.newInstance()
    }
}
