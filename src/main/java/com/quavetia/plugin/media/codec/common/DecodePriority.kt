/*
 * Two decode priorities; NORMAL comes first with ordinal 0, HIGH second.
 */
package com.quavetia.plugin.media.codec.common

enum class DecodePriority {

	NORMAL,

	HIGH

}
