/*
 * Handles the result of a transition edit. On apply, it puts the transition trim into the store
 * its store type selects, rebuilds the timeline and refreshes the second media info. On cancel, it
 * passes the original transitionTrim to onCancel. In both cases the caption state is switched off
 * at the end.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimStoreType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.TransitionTrim
import unnamed.TrimManager2

internal class ApplyTransitionTrimAction(
    private val trim: Trim<*>,
    private val viewModel: EditorViewModel2,
    private val info: MediaPlayInfo,
    private val info1: MediaPlayInfo,
    private val onApplied: ((TransitionTrim) -> Unit)?,
    private val onCancel: ((TransitionTrim) -> Unit)?,
    private val transitionTrim: TransitionTrim
) : (Boolean) -> Unit {
    override fun invoke(apply: Boolean) {
        if (apply) {
            val transition = trim as? TransitionTrim
            val manager = viewModel.trimManager
            val hash = info.hash
            // Time-based transitions share one store under a fixed key, and other transitions get
            // a store keyed by the first media's hash.
            val store: TrimManager2 = if (transition!!.type.storeType == TrimStoreType.TIME_BASE) {
                manager.getOrCreateStore(TrimConstant.TIME_BASE_STORE_KEY)
            } else {
                manager.getOrCreateStore(hash)
            }
            // A store keeps one transition: an existing one is replaced at its index, otherwise
            // the new one is appended, and both paths sort and record the replacement.
            val index = store.trims.indexOfFirst { it.type == TrimType.Transition }
            if (index < 0) {
                store.trims.add(transition)
                store.trims.sort()
                store.eventStack?.replaceTrim(transition)
            } else {
                store.trims.removeAt(index)
                store.trims.add(index, transition)
                store.trims.sort()
                store.eventStack?.replaceTrim(transition)
            }
            viewModel.mediaRepository.applyTimelineFrom()
            viewModel.transitionFrameProvider.updateInfo(info1.copy())
            viewModel.refreshMedia(info1.hash)
            onApplied?.invoke(transition)
        } else {
            onCancel?.invoke(transitionTrim)
        }
        viewModel.setCaptionState(false)
    }

}
