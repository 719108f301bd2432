/*
 * Creates a CoverFragment, marked as pushed only when a non-null tag was given.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.cover.CoverFragment

class CoverPageFactory(private val tag: String?) : () -> Fragment {
    override fun invoke() = CoverFragment.create(isPushedFragment = tag != null)
}
