/*
 * Reports whether two inclusive ranges share a value by testing each endpoint against the other
 * range.
 */
package com.quavetia.stuckyi.extension

import kotlin.ranges.LongRange

fun LongRange.rangesOverlap(other: LongRange): Boolean =
    other.first in first..last || other.last in first..last || first in other.first..other.last || last in other.first..other.last
