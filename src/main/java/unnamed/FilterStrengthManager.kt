/*
 * Keeps filter strengths at three levels: per media key, a shared sticker-to-strength map loaded
 * from and saved to FilterPowerPrefs, and per-sticker fallbacks from setState. applyFilterTrims
 * rebuilds the per-media ids, strengths and trims from the first KuruScene child of each filter
 * group, and resolveStrength reads the levels in that order.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.local.FilterPowerPrefs
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import javax.inject.Inject
import javax.inject.Singleton

/** One for the app: the editor and its filter, sticker and style menus read and set the same clips' filters and strengths. */
@Singleton
class FilterStrengthManager @Inject constructor() {
    private val strengthById = HashMap<Long, Float>() // stickerId -> 备用强度

    private val enabledById = HashMap<Long, Boolean>()      // 是否启用

    private var filterStrengths = HashMap<Long, Float>() // stickerId -> strength
    /**
     * Only holds an entry for a media key's current sticker, because putStrength writes here only
     * when the ids match.
     */
    private val strengthsByMediaKey = HashMap<Int, HashMap<Long, Float>>() // mediaKey -> stickerId -> strength
    private val trimsByMediaKey = HashMap<Int, Trim<*>>() // mediaKey -> 滤镜 Trim
    private val stickerIdsByMediaKey = HashMap<Int, Long>() // mediaKey -> stickerId

    fun getStrength(stickerId: Long): Float = strengthById[stickerId] ?: 1f
    fun getTrim(mediaKey: Int): Trim<*>? = trimsByMediaKey[mediaKey]
    fun getStickerId(mediaKey: Int): Long = stickerIdsByMediaKey[mediaKey] ?: -1L // 从  mediaKey 获取 stickerId，没有时为 -1
    fun getFilterStrength(mediaKey: Int): Float {
        return resolveStrength(getStickerId(mediaKey), mediaKey)
    }

    fun resolveStrength(stickerId: Long, mediaKey: Int): Float {
        if (stickerId == getStickerId(mediaKey)) {
            strengthsByMediaKey[mediaKey]?.get(stickerId)?.let { return it }
        }
        // Falls back to the shared map, seeding a missing sticker from its setState value or 1;
        // e.g. after setState(5, 80, true) an unseen sticker 5 resolves to and stores 0.8.
        return filterStrengths.getOrPut(stickerId) { strengthById[stickerId] ?: 1f }
    }
    val namesById = HashMap<Long, String>()
    @Inject
    lateinit var filterPerfs: FilterPowerPrefs

    /**
     * Method injection runs after field injection, so filterPerfs is set when this first loads the
     * shared map.
     */
    @Inject
    fun reloadFromPerfs() {
        filterStrengths = filterPerfs.getFilterPowers()
    }

    fun isEnabled(stickerId: Long): Boolean = enabledById[stickerId] == true

    fun putTrim(mediaKey: Int, trimIds: Trim<*>) {
        trimsByMediaKey[mediaKey] = trimIds
    }

    fun applyFilterTrims(trimList: List<Trim<*>>) {
        strengthsByMediaKey.clear()
        stickerIdsByMediaKey.clear()
        filterStrengths = filterPerfs.getFilterPowers()
        namesById.clear()
        // Each Filter trim must have a GroupTrim source or the cast throws; groups with no
        // KuruScene child or no sticker id are skipped.
        trimList.filter { it.type == TrimType.Filter }
            .forEach { trim ->
                val gts = (trim.source as GroupTrim.Source).trimList.firstOrNull()
                val src = gts?.source as KuruSceneTrim.Source?
                if (src?.stickerId != null) {
                    // putStickerId runs first so the sticker matches the media key, letting
                    // putStrength then store the trim's own strength for that key.
                    putStickerId(trim.anchor.mediaKey, src.stickerId!!)
                    putStrength(src.stickerId!!, src.filterStrength, trim.anchor.mediaKey)
                    putTrim(trim.anchor.mediaKey, trim)
                }
            }
        val pipList = trimList.filterIsInstance<PipTrim>().mapNotNull { it.source.filterTrim }
        pipList.forEach { trim ->
            val gts = trim.source.trimList.firstOrNull()
            val src = gts?.source as KuruSceneTrim.Source?
            if (src?.stickerId != null) {
                putStickerId(trim.anchor.mediaKey, src.stickerId!!)
                putStrength(src.stickerId!!, src.filterStrength, trim.anchor.mediaKey)
                putTrim(trim.anchor.mediaKey, trim)
            }
        }
    }

    fun syncFilterStrengths(trimList: List<Trim<*>>) {
        filterStrengths = filterPerfs.getFilterPowers()   // 重新 读取 用户 配置 数
        trimList.filter { it.type == TrimType.Filter }
            .forEach { trim ->
                val gts = (trim.source as GroupTrim.Source).trimList.firstOrNull()
                val src = gts?.source as KuruSceneTrim.Source?
                if (src?.stickerId != null) {
                    // Trim strengths win over stored prefs, and the merged map is saved back.
                    filterStrengths[src.stickerId!!] = src.filterStrength
                }
            }
        // 写回 filterPerfs
        filterPerfs.setFilterPowers(filterStrengths)
    }

    fun setState(stickerId: Long, strength: Int, enabled: Boolean) {
        enabledById[stickerId] = enabled
        // Strength arrives as a percentage, so 80 becomes 0.8.
        strengthById[stickerId] = strength / 100f
    }

    fun setGroupStrength(mediaKey: Int, strength: Float) {
        // Only changes the trims' own strengths; the maps here keep their values until the next
        // applyFilterTrims or putStrength.
        val g = getTrim(mediaKey) as? GroupTrim ?: return
        g.source.trimList.filterIsInstance<KuruSceneTrim>().forEach { tr ->
            tr.source.filterStrength = strength
        }
    }

    fun putStrength(stickerId: Long, strength: Float, mediaKey: Int) {
        if (stickerId == getStickerId(mediaKey)) {
            strengthsByMediaKey.getOrPut(mediaKey){ HashMap() }[stickerId] = strength
        }
        filterStrengths[stickerId] = strength
    }

    fun putStickerId(mediaKey: Int, stickerId: Long) {// 为  stickerId 查 备用 强度
        stickerIdsByMediaKey[mediaKey] = stickerId
        // The id is stored before resolving so a per-media strength already kept for this sticker
        // is reused, then recorded again under this key.
        putStrength(stickerId,  resolveStrength(stickerId, mediaKey) , mediaKey)
    }
}
