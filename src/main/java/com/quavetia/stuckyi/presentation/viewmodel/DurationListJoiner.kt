/*
 * Joins per-item durations, each converted to Float by the supplied function, into a
 * comma-separated string built in the passed StringBuilder.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

class DurationListJoiner(
    private val builder: StringBuilder,
    private val toFloat: Function1<Long, Float>
) : Function2<List<MediaPlayInfo>, Function1<MediaPlayInfo, Long>, String> {

    override fun invoke(infos: List<MediaPlayInfo>, getDuration: Function1<MediaPlayInfo, Long>): String {
        // The builder is passed in and may be reused, so clearing it drops any earlier contents;
        // the returned String is a separate copy.
        builder.clear()

        for (i in infos.indices) {
            val item = infos[i]
            val seconds = toFloat(getDuration(item))
            builder.append(seconds)
            if (i < infos.size - 1) builder.append(",")
        }

        // An empty list gives "0" instead of an empty string; if the durations map to 1.5 and 2.0,
        // the result is "1.5,2.0".
        if (infos.isEmpty()) {
            builder.append(0)
        }

        return builder.toString()
    }

}
