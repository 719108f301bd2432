/*
 * Stores the given index into the player's currentHash.
 */
package com.quavetia.plugin.media.codec.decoder

private class IndexSetAction(private val player: CompositeMediaPlayer) : (Int) -> Unit {
    override fun invoke(i: Int) = player.currentHash.set(i)
}
