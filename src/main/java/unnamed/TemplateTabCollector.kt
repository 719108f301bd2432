package unnamed

import com.quavetia.stuckyi.presentation.home.HomeActivity

class TemplateTabCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<HomeActivity.HomeTab> {
    /**
     * The tab value is ignored; every emission refreshes the ads.
     */
    override suspend fun consume(value: HomeActivity.HomeTab) {
        fragment.refreshAds()
    }
}
