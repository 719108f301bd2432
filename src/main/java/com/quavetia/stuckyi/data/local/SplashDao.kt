/*
 * Declares storage for splash entries and their info, with a default replaceAllSplashes that
 * renumbers the given splashes and returns the stored ids absent from the new list. Other methods
 * read, count, insert and delete splashes, and getVisibleSplashResults streams results for a given
 * time.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.Splash
import com.quavetia.stuckyi.data.local.model.SplashInfo
import com.quavetia.stuckyi.data.local.model.SplashResult
import io.reactivex.Flowable

interface SplashDao {
    fun insertSplashInfo(splashInfo: SplashInfo)

    fun getSplashes(): List<Splash>

    fun deleteAllSplashes()

    fun getRemovedSplashIds(ids: List<Long>): List<Long>

    fun deleteSplashes(ids: List<Long>)

    fun getSplashCount(): Int

    fun insertSplashes(splashes: List<Splash>)

    // Returns the ids of previously stored splashes that are not among the given ones.
    fun replaceAllSplashes(splashes: List<Splash>): List<Long> {
        // Order follows list position; e.g. the third splash in the list gets order 2.
        splashes.forEachIndexed { index, splash ->
            splash.order = index
        }

        val previousIds = getSplashes().map { it.id }
        getSplashCount()
        insertSplashes(splashes)
        val newIds = splashes.map { it.id }
        if (newIds.isNotEmpty()) {
            deleteSplashes(newIds)
        }
        // E.g. previous ids [1, 2, 3] and new ids [2, 4] return [1, 3].
        return previousIds.filterNot { newIds.contains(it) }.toList()
    }

    fun clearSplashes() {
        getSplashCount()
        deleteAllSplashes()
    }

    /**
     * time defaults to the moment of the call, in epoch milliseconds.
     */
    fun getVisibleSplashResults(time: Long = System.currentTimeMillis()): Flowable<List<SplashResult>>
}
