/*
 * Binary-searches ascending lists, either of plain keys or of SearchKeyProvider items whose key is
 * chosen by SearchType, for an index near a target. All three searches share one loop that returns
 * at once on an exact match and otherwise narrows left and right until they meet or cross. They
 * differ only in how they pick between the two final bounds. An empty or single-item list yields
 * 0.
 */
package com.quavetia.plugin.media.codec.common

class SortedKeySearch {
    companion object SortedKeySearchHelper {
        fun <T : Comparable<T>> findIndex(iKey: T, list: List<T>): Int {
            if (list.size <= 1) return 0
            var left = 0
            var right = list.size - 1
            var iIndex = -1
            while (right >= left) {
                iIndex = (right + left) / 2

                // Index 0 is never probed in the loop; when the midpoint falls to 0, the final
                // choice below settles it.
                if (iIndex < 1) {
                    break
                }
                if (iKey == list[iIndex]) return iIndex
                if (iKey < list[iIndex]) {
                    right = iIndex - 1
                } else {
                    left = iIndex + 1
                }
                // Breaking once the bounds meet or cross keeps both of them valid indexes for the
                // reads after the loop.
                if (right - left < 1) {
                    break
                }
            }

            val iCurrent = list[right]
            val iNext = list[left]

            // For [10,20,30,40] and 25 the loop ends at right 1, left 2, and 20 <= 25, so index 1
            // is returned; a key below 10 gives 0.
            iIndex = when {
                // <=
                iCurrent <= iKey -> right
                //>
                iNext > iKey -> {
                    if (left >= 2) {
                        left - 1
                    } else {
                        0
                    }
                }
                else -> left
            }
            return iIndex
        }

        // binary search with comparable
        fun <T : Comparable<T>> findNearestIndex(iKey: T, list: List<SearchKeyProvider<T>>, searchType: SearchType = SearchType.PRIMARY): Int {
            if (list.size <= 1) return 0
            var left = 0
            var right = list.size - 1
            var iIndex = -1
            while (right >= left) {
                iIndex = (right + left) / 2

                if (iIndex < 1) {
                    break
                }
                val searchKey = list[iIndex].getSearchKey(searchType)
                if (iKey == searchKey) return iIndex
                if (iKey < searchKey) {
                    right = iIndex - 1
                } else {
                    left = iIndex + 1
                }
                if (right - left < 1) {
                    break
                }
            }

            // Same final choice as in findIndex, applied to each item's key for searchType.
            val iCurrent = list[right].getSearchKey(searchType)
            val iNext = list[left].getSearchKey(searchType)

            iIndex = when {
                // <=
                iCurrent <= iKey -> right
                //>
                iNext > iKey -> {
                    if (left >= 2) {
                        left - 1
                    } else {
                        0
                    }
                }
                else -> left
            }
            return iIndex
        }

        // binary search, preferring the left bound when its key is not below iKey
        fun <T : Comparable<T>> findFloorIndex(iKey: T, list: List<SearchKeyProvider<T>>, searchType: SearchType = SearchType.PRIMARY): Int {
            if (list.size <= 1) return 0
            var left = 0
            var right = list.size - 1
            var iIndex = -1
            while (right >= left) {
                iIndex = (right + left) / 2

                if (iIndex < 1) {
                    break
                }
                val searchKey = list[iIndex].getSearchKey(searchType)
                if (iKey == searchKey) return iIndex
                if (iKey < searchKey) {
                    right = iIndex - 1
                } else {
                    left = iIndex + 1
                }
                if (right - left < 1) {
                    break
                }
            }
            // For [10,20,30,40] and 25 the loop ends at left 2, right 1, and 30 is not below 25,
            // so index 2 is returned; 45 ends at 3 and returns right, 3.
            return when {
                list[left].getSearchKey(searchType) >= iKey -> left
                else -> right
            }
        }
    }
}
