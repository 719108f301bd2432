/*
 * Builds a new media picker fragment in cover mode on each call, for use where a fragment provider
 * is expected.
 */
package com.quavetia.stuckyi.presentation.cover

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import unnamed.PickMediaFragment

object MediaLoaderFragmentFactory : () -> Fragment {
    override fun invoke(): Fragment = PickMediaFragment.newInstance(MediaLoaderMode.Cover)
}
