/*
 * Supplies the same fixed label each time it is invoked.
 */
package com.quavetia.plugin.media.codec.common

internal class LabelProvider(private val label: String): () -> String {
    override fun invoke(): String = label
}
