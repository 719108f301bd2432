/*
 * Fixed placeholder item for a sticker button. It wraps an empty StickerV2View built with
 * EMPTY_ID, starts hidden and unselected, and uses a fixed drawable with 0.8 alpha.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.fendezo.vitacn.R

class StickerButtonItem : VersionedItem<StickerV2View> {
  override var isSelected: Boolean = false
  val drawableRes: Int = R.drawable.btn_common_tap_back
  val alpha: Float = 0.8f

  override val item: StickerV2View = StickerV2View.createEmpty(EMPTY_ID)
  override val key: String = ""
  override val mimeType: String = ""
  override val url: String = ""
  override val thumbnailUrl: String = ""
  override var isHidden: Boolean = true
  override val state: ItemType = ItemType.None
  /**
   * size is read once, at construction, from the empty item's stickerId.
   */
  override val size: Long = item.stickerId!!
  val minDeviceLevel = item.minDeviceLevel
  override val title: String = ""
  /** The button's background colour. */
  override val path: String = "#000000"
  override val version: Long?
    get() = item.version

  companion object {
    private val EMPTY_ID = -407851825L
  }

}
