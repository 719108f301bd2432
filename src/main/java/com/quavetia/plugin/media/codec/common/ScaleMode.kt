package com.quavetia.plugin.media.codec.common

/**
 * 缩放类型
 */
enum class ScaleMode {
	/**
	 * Declaration order fixes ordinals: FIT 0, START 1, END 2.
	 */
	FIT, START, END,
}
