/*
 * Builds a FrameLayer for a trim and its source at an index.
 */
package com.quavetia.plugin.media.model.component

import unnamed.FrameLayer

interface DrawerChainFactory<T : FrameLayer, R : TrimSource> {
    fun create(index: Int, trim: Trim<*>, source: R): T
}
