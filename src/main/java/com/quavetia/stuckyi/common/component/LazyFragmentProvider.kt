/*
 * Shows and dismisses a DialogFragment under a fixed tag without creating duplicates. create binds
 * the tag and factory to a FragmentManager in a LazyFragmentHolder. The holder defers show and
 * dismiss through MainThreadUtils.post and finds the fragment by tag, calling the factory only
 * when nothing is found.
 */
package com.quavetia.stuckyi.common.component

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.quavetia.stuckyi.common.component.util.MainThreadUtils

class LazyFragmentProvider<T : DialogFragment>(
    private val mTag: String,
    private val mCreator: () -> T,
) {

    object FragmentFinderHolder {
        val companion = FragmentFinder()

        class FragmentFinder {
            @Suppress("UNCHECKED_CAST")
            fun <T : DialogFragment> findFragment(fragmentManager: FragmentManager?, tag: String): T? {
                if (fragmentManager == null || fragmentManager.isDestroyed) {
                    return null
                }

                // A fragment under the tag that is not a DialogFragment gives null, and the cast
                // to T is unchecked.
                return (fragmentManager.findFragmentByTag(tag) as? DialogFragment) as T?
            }

            fun <T : DialogFragment> findOrCreate(
                fragmentManager: FragmentManager?,
                tag: String,
                creator: () -> T,
            ): T? {
                if (fragmentManager == null || fragmentManager.isDestroyed) {
                    return null
                }

                return findFragment(fragmentManager, tag) ?: creator.invoke()
            }
        }
    }

    fun create(fragmentManager: FragmentManager) = LazyFragmentHolder(fragmentManager, mTag, mCreator)

    class LazyFragmentHolder<T : DialogFragment>(
        private val mFragmentManager: FragmentManager,
        private val mTag: String,
        private val mCreator: () -> T,
    ) {
        private var fragment: T? = null

        fun show(block: ((T) -> Unit)? = null) {
            MainThreadUtils.post {
                showFragment(block)
            }
        }

        fun dismiss() {
            MainThreadUtils.post {
                dismissFragment()
            }
        }

        private fun showFragment(block: ((T) -> Unit)?) {
            // A freshly created fragment is not cached; it is found by tag once shown
            val f = getFragment()
                ?: FragmentFinderHolder.companion.findOrCreate(mFragmentManager, mTag, mCreator)
                ?: return

            // block runs before the added check, so it also reaches a fragment that is already
            // showing.
            block?.invoke(f)

            // Showing after state is saved would make the commit throw, so the call is dropped
            // instead.
            if (mFragmentManager.isDestroyed || mFragmentManager.isStateSaved || f.isAdded) {
                return
            }

            f.show(mFragmentManager, mTag)

            // Running the commit now lets the next show or dismiss find the fragment by tag
            // instead of creating a second one.
            mFragmentManager.executePendingTransactions()
        }

        private fun dismissFragment() {
            val f = getFragment()

            if (mFragmentManager.isDestroyed || f == null || !f.isAdded) {
                return
            }

            // Allowing state loss lets a dismiss still go through after the state is saved.
            f.dismissAllowingStateLoss()

            mFragmentManager.executePendingTransactions()
        }

        fun getFragment(): T? {
            if (fragment == null) {
                // Only a fragment found by tag is cached; the cached instance is kept after
                // dismissal and is shown again by the next show.
                fragment = FragmentFinderHolder.companion.findFragment(mFragmentManager, mTag)
            }

            return fragment
        }
    }
}
