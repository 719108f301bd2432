/*
 * Supported frame rates, each carrying its frames-per-second value; 30 is the default.
 */
package com.quavetia.plugin.media.config

enum class FrameRate(val fps: Int) {
    F24(24), F25(25), F30(30), F50(50), F60(60);
    companion object { val DEFAULT = F30 }
}
