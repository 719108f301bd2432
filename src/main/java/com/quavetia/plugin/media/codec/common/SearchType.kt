package com.quavetia.plugin.media.codec.common

/**
 * To specified the correct list type
 */
enum class SearchType {
    /**
     * for standard list or primary in item matching
     */
    PRIMARY,

    /**
     * for secondary value matching
     */
    SECONDARY
}
