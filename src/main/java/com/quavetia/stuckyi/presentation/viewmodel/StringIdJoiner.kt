/*
 * Joins string ids with commas through a builder cleared on each call, so ["a", "b"] gives "a,b"
 * and an empty list gives an empty string.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal class StringIdJoiner(
    private val builder: StringBuilder,
) : (List<String>) -> String {
    override fun invoke(ids: List<String>): String {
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
