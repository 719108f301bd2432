package unnamed

import com.quavetia.stuckyi.data.local.EffectAdjustDao
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustInfo
import java.util.concurrent.Executors

class EffectAdjustRepository {
    /**
     * Must be assigned before any method is called, or UninitializedPropertyAccessException is
     * thrown.
     */
    lateinit var adjustDao: EffectAdjustDao

    companion object {
        // Single-threaded scheduler so database writes run in order
        private val ioScheduler = ws5.b(Executors.newSingleThreadExecutor())
    }

    fun getAdjustInfos(): lh5<List<EffectAdjustInfo>> = adjustDao.observeEffectAdjusts()

    fun deleteAdjust(id: Long) {
        ph5.x { adjustDao.deleteEffectAdjust(id) }
            .M(ioScheduler)
            .H()
    }

    fun saveAdjust(item: EffectAdjustInfo) {
        ph5.x { adjustDao.saveEffectAdjust(item) }
            .M(ioScheduler)
            .H()
    }
}
