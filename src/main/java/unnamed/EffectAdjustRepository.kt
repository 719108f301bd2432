/*
 * Reads and writes effect adjust entries through the injected EffectAdjustDao, which must be
 * injected before any call. Reads return the DAO's Flowable directly. Deletes and saves are
 * fire-and-forget Maybes run on one single-thread scheduler shared by all instances, so writes run
 * one at a time in submission order and callers get no result back.
 */
package unnamed

import javax.inject.Inject

import io.reactivex.Single
import com.quavetia.stuckyi.data.local.EffectAdjustDao
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustInfo
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

class EffectAdjustRepository @Inject constructor() {
    @Inject
    lateinit var adjustDao: EffectAdjustDao

    companion object {
        // Single-threaded scheduler so database writes run in order
        private val ioScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    }

    fun getAdjustInfos(): Flowable<List<EffectAdjustInfo>> = adjustDao.observeEffectAdjusts()

    fun deleteAdjust(id: Long) {
        Maybe.fromCallable { adjustDao.deleteEffectAdjust(id) }
            .subscribeOn(ioScheduler)
            .subscribe()
    }

    fun saveAdjust(item: EffectAdjustInfo) {
        Maybe.fromCallable { adjustDao.saveEffectAdjust(item) }
            .subscribeOn(ioScheduler)
            .subscribe()
    }
}
