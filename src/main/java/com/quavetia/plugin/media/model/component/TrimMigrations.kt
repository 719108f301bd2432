/*
 * Defines versioned JSON migrations grouped by trim class, and only AudioTrim has steps, which
 * cover versions 1 through 5. Each step edits the trim's source in place and does nothing unless
 * its span lies inside the requested old-to-new range. A single pass over the list can therefore
 * bring old data up to date. The list keeps version order, and step 2→3 reads the speed that step
 * 1→2 resets.
 */
package com.quavetia.plugin.media.model.component

import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim

object TrimMigrations {

    private val audioTrimMigration_1_2: JsonMigration<AudioTrim> = object :
            JsonMigration<AudioTrim>(1, 2) {
        override fun migrate(
                data: AudioTrim,
                oldVersion: Int,
                newVersion: Int,
        ) {
            // Runs only when oldVersion ≤ from and newVersion ≥ to; migrating 3 to 5 skips steps
            // 1→2 and 2→3 but runs 3→4 and 4→5.
            if (oldVersion > from || newVersion < to) return

            data.source.apply {
                speed = 1.0
                pitch = false
            }
        }
    }

    private val audioTrimMigration_2_3: JsonMigration<AudioTrim> = object :
            JsonMigration<AudioTrim>(2, 3) {
        override fun migrate(
                data: AudioTrim,
                oldVersion: Int,
                newVersion: Int,
        ) {
            if (oldVersion > from || newVersion < to) return

            val qualityMode = PluginConfig.qualityMode
            // Speeds above 2 are capped at 2.0 only for quality modes "b", "c" and "u", and other
            // modes keep the speed as stored.
            if (data.source.speed > 2) {
                when (qualityMode) {
                    "b", "c", "u" -> data.source.speed = 2.0
                    else -> {
                        // nop
                    }
                }
            }
        }
    }

    private val audioTrimMigration_3_4: JsonMigration<AudioTrim> = object :
            JsonMigration<AudioTrim>(3, 4) {
        override fun migrate(
                data: AudioTrim,
                oldVersion: Int,
                newVersion: Int,
        ) {
            if (oldVersion > from || newVersion < to) return

            // Data older than version 4 gets its internal source type set to NONE.
            data.source.internalSourceType = AudioTrim.InternalSourceType.NONE
        }
    }

    private val audioTrimMigration_4_5: JsonMigration<AudioTrim> = object :
            JsonMigration<AudioTrim>(4, 5) {
        override fun migrate(
                data: AudioTrim,
                oldVersion: Int,
                newVersion: Int,
        ) {
            if (oldVersion > from || newVersion < to) return

            val duration = data.source.duration
            // A zero or negative duration leaves both fade times unchanged.
            if (duration <= 0) return

            if (data.source.useFadeIn && data.source.useFadeOut) {
                // Under 4 s each fade gets half the duration in whole seconds, truncated before
                // toFloat: 3_500_000 gives 3 / 2 = 1, so 1.0f, and 900_000 gives 0.0f.
                if (duration < 4_000_000) {
                    val t = (duration / 1000 / 1000 / 2).toFloat()
                    data.source.fadeInTime = t
                    data.source.fadeOutTime = t
                } else {
                    data.source.fadeInTime = 2.0f
                    data.source.fadeOutTime = 2.0f
                }
            } else if (data.source.useFadeIn) {
                // A single fade takes the duration capped at 2 s, in whole seconds: 1_500_000
                // gives 1.0f, and 5_000_000 gives 2.0f.
                data.source.fadeInTime =
                    (java.lang.Math.min(
                        duration,
                        2_000_000,
                    ) / 1000 / 1000).toFloat()
            } else if (data.source.useFadeOut) {
                data.source.fadeOutTime =
                    (java.lang.Math.min(
                        duration,
                        2_000_000,
                    ) / 1000 / 1000).toFloat()
            }
        }
    }

    /**
     * Decoder and surface trims have no migration steps.
     */
    val decoderTrimMigrations: List<JsonMigration<DecoderTrim>> = listOf()

    val surfaceTrimMigrations: List<JsonMigration<SurfaceTrim>> = listOf()

    val audioTrimMigrations: List<JsonMigration<AudioTrim>> = listOf(
            audioTrimMigration_1_2,
            audioTrimMigration_2_3,
            audioTrimMigration_3_4,
            audioTrimMigration_4_5,
    )

}
