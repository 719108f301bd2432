/*
 * Gives the color picker its saved colors and tooltip flags by wrapping a DAO and a preferences
 * store. Inserts run on a private single-thread executor, so they execute one at a time in the
 * order they are submitted. Deletes run on the RxJava io scheduler and log any error. The list and
 * count reads call the DAO on the caller's own thread. observeColors hands back the DAO stream
 * unchanged.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import com.quavetia.stuckyi.data.local.ColorPickerDao
import com.quavetia.stuckyi.data.local.ColorPickerPrefs
import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.util.concurrent.Executors
import javax.inject.Inject

class ColorPickerRepository @Inject constructor() {
  /**
   * Used only by insertColorAsync, so inserts never run concurrently with one another.
   */
  private val executor = Executors.newSingleThreadExecutor()
  @Inject
  lateinit var colorDao: ColorPickerDao

  @Inject
  lateinit var colorPickerPrefs: ColorPickerPrefs

  fun insertColorAsync(color: Int, colorPickerType: ColorPickerType) {
    Single.fromCallable {
      colorDao.insertColor(ColorInfo(0, color, colorPickerType))
    }
      .subscribeOn(Schedulers.from(executor))
      .subscribe()
  }

  fun observeColors(type: ColorPickerType): Flowable<List<ColorInfo>> {
    return colorDao.observeColors(type)
  }

  fun deleteColorAsync(colorId: Long) {
    Single.fromCallable {
      colorDao.deleteColor(colorId)
    }
      .subscribeOn(Schedulers.io())
      .subscribe({}, Throwable::printStackTrace)
  }

  /**
   * Blocks the calling thread until the DAO returns.
   */
  fun getColorList(type: ColorPickerType): List<ColorInfo> {
    return colorDao.getColors(type)
  }

  fun countColors(type: ColorPickerType): Int {
    return colorDao.getColorCount(type)
  }

  /**
   * Separate flags are kept for the background and text pickers, so seeing one tooltip does not
   * mark the other.
   */
  fun markBackColorDeleteTooltipSeen() {
    colorPickerPrefs.getSeenBackgroundColorDeleteTooltip().set(true)
  }

  fun isBackColorDeleteTooltipSeen(): Boolean = colorPickerPrefs.getSeenBackgroundColorDeleteTooltip().get()

  fun markTextColorDeleteTooltipSeen() {
    colorPickerPrefs.getSeenTextColorDeleteTooltip().set(true)
  }

  fun isTextColorDeleteTooltipSeen(): Boolean = colorPickerPrefs.getSeenTextColorDeleteTooltip().get()
}
