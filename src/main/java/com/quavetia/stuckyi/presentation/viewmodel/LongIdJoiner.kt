/*
 * Joins Long ids with commas through a builder that is cleared on each call, so [7, 9] gives "7,9"
 * and an empty list gives an empty string.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal class LongIdJoiner(
    private val builder: StringBuilder,
) : (List<Long>) -> String {
    override fun invoke(ids: List<Long>): String {
        builder.clear()
        ids.forEachIndexed { index, id ->
            builder.append(id)
            if (index < ids.size - 1) {
                builder.append(",")
            }
        }
        return builder.toString()
    }
}
