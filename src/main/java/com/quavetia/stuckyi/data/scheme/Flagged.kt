/*
 * Declares a single read-only Boolean property, isEnabled, for implementing types to supply.
 */
package com.quavetia.stuckyi.data.scheme

interface Flagged {
    val isEnabled: Boolean
}
