/*
 * Pairs a trim with its mutable presentation time.
 */
package com.quavetia.plugin.media.model.component

interface TrimExpression {
    var presentationTime: Long
    val trim: Trim<*>
}
