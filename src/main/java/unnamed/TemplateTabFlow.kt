/*
 * Wraps a home tab flow so collectors see only the TEMPLATE tab. Each collect builds a
 * FilteredTabCollector around the collector and collects upstream through it.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import com.quavetia.stuckyi.presentation.home.HomeViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TemplateTabFlow(
    private val upstream: Flow<HomeViewModel.HomeTab>
) : Flow<HomeViewModel.HomeTab> {
    override suspend fun collect(collector: FlowCollector<HomeViewModel.HomeTab>) {
        val f = FilteredTabCollector(collector)
        upstream.collect(f)
    }
}
