package com.quavetia.plugin.media.codec.common

/**
 * To provide the key value for a model
 */
interface SearchKeyProvider<T : Comparable<T>> {

    /**
     * SortedKeySearch needs lists ordered ascending by this key for the given searchType.
     */
    fun getSearchKey(searchType: SearchType): T
}
