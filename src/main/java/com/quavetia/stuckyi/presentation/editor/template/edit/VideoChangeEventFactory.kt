/*
 * Builds a new VideoLoaderDialogFragment on every call, serving as the factory for the module's
 * LazyFragmentProvider.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import unnamed.VideoLoaderDialogFragment

object VideoChangeEventFactory : () -> VideoLoaderDialogFragment {
    override fun invoke(): VideoLoaderDialogFragment {
        return VideoLoaderDialogFragment.newInstance()
    }
}
