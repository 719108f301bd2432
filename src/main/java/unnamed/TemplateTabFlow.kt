package unnamed

import com.quavetia.stuckyi.presentation.home.HomeViewModel

class TemplateTabFlow(
    private val upstream: Flow2<HomeViewModel.HomeTab>
) : Flow2<HomeViewModel.HomeTab> {
    /**
     * Each collect wraps the given collector anew, so filtering applies per collection.
     */
    override suspend fun collect(collector: ValueConsumer<HomeViewModel.HomeTab>) {
        val f = FilteredTabCollector(collector)
        upstream.collect(f)
    }
}
