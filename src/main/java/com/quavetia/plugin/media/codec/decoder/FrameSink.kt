package com.quavetia.plugin.media.codec.decoder

import unnamed.MediaPlaylist

/**
 * One type for anything that is both a MediaDecoder and a MediaPlaylist<T>.
 */
interface FrameSink<T> : MediaDecoder, MediaPlaylist<T>
