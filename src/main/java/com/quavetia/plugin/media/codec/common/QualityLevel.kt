/*
 * Two quality levels; LOW has ordinal 0 and NORMAL ordinal 1.
 */
package com.quavetia.plugin.media.codec.common

enum class QualityLevel {
	LOW,

	NORMAL
}
