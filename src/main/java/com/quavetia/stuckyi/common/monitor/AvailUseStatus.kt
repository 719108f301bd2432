/*
 * Maps each availability tier to a concurrency count and a byte budget through exhaustive `when`
 * blocks, so adding a tier means updating both.
 */
package com.quavetia.stuckyi.common.monitor

import androidx.annotation.Keep

@Keep
enum class AvailUseStatus {
    ENOUGH, NORMAL, STARVING;

    companion object {
        fun getConcurrency(status: AvailUseStatus): Int {
            return when (status) {
                STARVING, NORMAL -> 1

                ENOUGH -> 2
            }
        }

        fun getBudgetBytes(status: AvailUseStatus): Long {
            return when (status) {
                // Budgets double per tier: 75, 150 and 300 MiB.
                STARVING -> 75 * 1024 * 1024L
                NORMAL -> 150 * 1024 * 1024L
                ENOUGH -> 300 * 1024 * 1024L
            }
        }
    }
}
