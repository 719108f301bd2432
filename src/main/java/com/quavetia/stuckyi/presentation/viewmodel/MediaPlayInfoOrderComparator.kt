/*
 * Sorts media play infos by their order value in ascending order, using compareValues.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

class MediaPlayInfoOrderComparator : Comparator<MediaPlayInfo> {
    override fun compare(a: MediaPlayInfo, b: MediaPlayInfo): Int = compareValues(a.order, b.order)

}
