/*
 * Picks the shorter of the two measured sides: edgeLength 200 and diagonal 100 give a ratio of 2,
 * so it returns 100.
 */
package com.quavetia.stuckyi.common.view.mask

fun QuadVertices.pickSideLength() = if (aspectRatio > 1F) {
    diagonal()
} else {
    edgeLength()
}
