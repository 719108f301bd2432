/*
 * Pairs a player state with a silently flag that defaults to false.
 */
package com.quavetia.plugin.media.codec.decoder

data class PlayerStateHolder(
    val state: PlayerState,
    val silently: Boolean = false
)
