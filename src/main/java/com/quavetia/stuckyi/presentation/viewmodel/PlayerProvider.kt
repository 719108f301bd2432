/*
 * Supplies the view model's internal file provider as the cache paths, read again on each call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.common.FileCachePaths

internal class PlayerProvider(
    private val viewModel: EditorViewModel2
) : () -> FileCachePaths {
    override fun invoke(): FileCachePaths = viewModel.internalFileProvider
}
