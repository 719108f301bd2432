package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.OrderComparator
import com.quavetia.stuckyi.stack.EventStack
import com.quavetia.stuckyi.stack.StackItem
import unnamed.MediaPlayLinkedInfo

/**
 * Puts an undone or redone step of the editor's stack back into its clips and trims: a clip item
 * without a clip takes that clip off the main track, the others go back in after the clip they
 * followed; each trim item of [stack] takes the place of the trim with its stack id (a
 * transition's is its clip's), and an item
 * without a trim takes it off. The editor's menus hear of the trims through the view model's
 * change bus.
 */
class MediaStackRestorer(private val viewModel: EditorViewModel2) : (EventStack, () -> Unit) -> Unit {
    override fun invoke(stack: EventStack, onFinish: () -> Unit) {
        val media = stack.items.filterIsInstance<StackItem.Media>()
        media.filter { it.info == null }.forEach { viewModel.removeMedia(it.hash) }
        val linked = media.mapNotNull { item -> item.info?.copy()?.let { MediaPlayLinkedInfo(it, item.prevHash) } }
        if (linked.isNotEmpty()) {
            viewModel.mediaRepository.insertLinkedMediaPlayInfos(linked.sortedWith(OrderComparator()))
            viewModel.mediaInfoListState.onNext(viewModel.mediaRepository.copyMediaPlayInfos())
        }
        val manager = viewModel.trimManager
        val replaced = ArrayList<Trim<*>>()
        val removed = ArrayList<Trim<*>>()
        stack.items.filterIsInstance<StackItem.Trim>().forEach { item ->
            // A trim held only by a trim store goes back into the stores; any other into the editor's trims.
            var inStore = false
            manager.trimMap.values.forEach { store ->
                store.trims.filter { it.stackItemId == item.stackItemId }.forEach {
                    store.trims.remove(it)
                    inStore = true
                    if (item.trim == null) removed.add(it)
                }
            }
            val inEditor = viewModel.findTrimByFilter { it.stackItemId == item.stackItemId }?.let {
                viewModel.removeTrim(it)
                if (item.trim == null) removed.add(it)
            } != null
            item.trim?.copy()?.let {
                if (inStore && !inEditor) manager.addTrim(it.anchor.mediaKey, it) else viewModel.updateTrim(it)
                replaced.add(it)
            }
        }
        if (replaced.isNotEmpty()) viewModel.stack.replaceTrims(replaced)
        if (removed.isNotEmpty()) viewModel.stack.removeTrims(removed)
        viewModel.refreshPlayer()
        onFinish()
    }
}
