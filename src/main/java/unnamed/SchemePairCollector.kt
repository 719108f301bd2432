/*
 * Passes each pair unchanged to the view model's handleScheme. The pair holds a function, which
 * takes a scheme action and a predicate on actions, together with the action itself.
 */
package unnamed

import com.quavetia.stuckyi.data.scheme.SchemeAction

class SchemePairCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>> {
    override suspend fun consume(value: Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>) {
        val viewModel = fragment.viewModel
        viewModel.handleScheme(value)
    }
}
