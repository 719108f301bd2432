/*
 * Declares observing saved effect adjust entries as a Flowable, saving one, and deleting one by
 * Long id.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustInfo
import io.reactivex.Flowable

interface EffectAdjustDao {

    fun observeEffectAdjusts(): Flowable<List<EffectAdjustInfo>>

    fun saveEffectAdjust(effectAdjustInfo: EffectAdjustInfo)

    fun deleteEffectAdjust(id: Long)
}
