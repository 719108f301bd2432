/*
 * For each bridge id, adds it to history, looks up its category id and logs its use when a
 * category is found. All lookups run as one stream, and its subscription is added to the
 * fragment's disposables.
 */
package com.quavetia.stuckyi.presentation.editor

import io.reactivex.Flowable
import io.reactivex.MaybeSource
import io.reactivex.rxkotlin.addTo


class BridgeIdsHandler(private val fragment: MediaFragment) : (List<Long>) -> Unit {
    override fun invoke(bridgeIds: List<Long>) {
        // toList waits for every lookup to finish, and ids whose lookup completes empty are left
        // out. The collected list is ignored, and errors only print a stack trace.
        val disposable = Flowable.fromIterable(bridgeIds)
            .flatMapMaybe { l -> fetchBridgeItem(fragment, l) }.toList()
            .subscribe(::onFetchComplete, Throwable::printStackTrace)
        disposable.addTo(fragment.disposables)
    }

    companion object {
        private fun onFetchComplete(_unused: List<Any>) {
        }

        private fun fetchBridgeItem(
            fragment: MediaFragment,
            id: Long
        ): MaybeSource<Long> {
            fragment.bridgeViewModel.addHistory(id)
            return fragment.contentsDownloadMediator.getBridgeCategoryId2(id)
                .doOnSuccess { categoryIdByBridgeId -> handleBridgeResult(fragment, id, categoryIdByBridgeId) }
                .map { id }
        }

        private fun handleBridgeResult(fragment: MediaFragment, id: Long, it: Long) {
            // A result of -1 skips logging. Otherwise, for example, id 7 with result 12 calls
            // logUse(7, 12, false).
            if (it != null && it == -1L) return
            fragment.bridgeViewModel.logUse(id, it.toInt(), false)
        }
    }
}
