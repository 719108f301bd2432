package unnamed

import com.quavetia.stuckyi.presentation.home.HomeActivity

class TemplateTabFlow(
    private val upstream: Flow2<HomeActivity.HomeTab>
) : Flow2<HomeActivity.HomeTab> {
    /**
     * Each collect wraps the given collector anew, so filtering applies per collection.
     */
    override suspend fun collect(collector: ValueConsumer<HomeActivity.HomeTab>) {
        val f = FilteredTabCollector(collector)
        upstream.collect(f)
    }
}
