/*
 * Declares one nullable, read-only string property, label, for implementers.
 */
package com.quavetia.stuckyi.data.scheme

interface Labeled {
    val label: String?
}
