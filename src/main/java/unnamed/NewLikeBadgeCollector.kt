/*
 * Shows the new-like badge for true and sets it to GONE for false, so it takes no layout space.
 */
package unnamed

import android.view.View

class NewLikeBadgeCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<Boolean> {
    override suspend fun consume(value: Boolean) {
        fragment.binding.newLikeBadge.visibility = if (value) View.VISIBLE else View.GONE
    }
}
