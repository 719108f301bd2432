/*
 * Applies each collected integer, in pixels, as the template list's bottom padding, keeping its
 * current left, top and right padding.
 */
package unnamed

class BottomPaddingCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<Int> {
    override suspend fun consume(value: Int) {
        val binding = fragment.binding
        val rv = binding.templateList
        val left = rv.paddingLeft
        val top = rv.paddingTop
        val right = rv.paddingRight
        val bottom = value
        rv.setPadding(left, top, right, bottom)
    }
}
