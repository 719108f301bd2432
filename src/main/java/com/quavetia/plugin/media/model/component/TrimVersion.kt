/*
 * Holds the current serialized version per trim kind; Audio at 5 matches the last audio migration
 * step, 4→5.
 */
package com.quavetia.plugin.media.model.component

object TrimVersion {

    const val Surface: Int = 1
    const val Decoder: Int = 1
    const val Kuru: Int = 1

    const val MOSAIC: Int = 2

    const val Transition: Int = 1
    const val Gif: Int = 1

    const val PREVIEW: Int = 1

    const val Group: Int = 3
    const val Pip: Int = 5
    const val Audio: Int = 5

    const val Decoration: Int = 6
}
