/*
 * Media kinds whose values 1, 2 and 4 each occupy a separate bit.
 */
package com.quavetia.plugin.media.codec.common

enum class MediaKind(val value: Int) {
	IMAGE(1),
	GIF(2),
	VIDEO(4)
}
