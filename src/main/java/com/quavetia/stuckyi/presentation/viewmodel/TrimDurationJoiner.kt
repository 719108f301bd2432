/*
 * Joins each trim's anchor duration, converted to Float by the supplied function, into a
 * comma-separated string built in the passed StringBuilder.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim

class TrimDurationJoiner(
    private val builder: StringBuilder,
    private val toFloat: Function1<Long, Float>
) : Function1<List<Trim<*>>, String> {

    override fun invoke(trims: List<Trim<*>>): String {
        builder.clear()

        for (i in trims.indices) {
            val item = trims[i]
            val seconds = toFloat(item.anchor.duration)
            builder.append(seconds)
            if (i < trims.size - 1) builder.append(",")
        }

        // An empty list gives "0"; if the durations map to 1.5 and 2.0, the result is "1.5,2.0".
        if (trims.isEmpty()) {
            builder.append(0)
        }

        return builder.toString()
    }
}
