package com.quavetia.plugin.media.codec.decoder

import unnamed.FrameRenderer

/**
 * One type for anything that is both a MediaDecoder and a FrameRenderer<T>.
 */
interface FrameSink<T> : MediaDecoder, FrameRenderer<T>
