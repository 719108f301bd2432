/*
 * Wraps one sound category and its sounds as a selectable, serializable item. The id and title
 * come from the category data, with a null title read as empty. Selection is kept in a private
 * flag, and index always reports -1. The thumbnail URL is rebuilt on every read from the prefix,
 * the type, "Category/", the id and the thumbnail name: prefix "p/", type "x" and id 7 give
 * "p/xCategory/7/" plus the thumbnail.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundCategoryData
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SoundView
import java.io.Serializable

class CategoryModel(
    val musicCategoryInfo: CommonSoundCategoryData,
    val musicList: List<CommonSoundData>,
    private val cdnPrefix: String,
    val type: SoundView.SoundType
) : SelectableItem, Serializable {

    private fun buildCategoryPath(cdnPrefix: String): String {
        return "${cdnPrefix}${type.type}Category/$id/"
    }

    override val id: Long = musicCategoryInfo.id
    override val title: String = musicCategoryInfo.title.orEmpty()

    override var isSelected: Boolean
        get() {
            return hasPriority
        }
        set(value) {
            hasPriority = value
        }

    override val index: Int
        get() {
            return priority
        }
    val thumbnailUrl: String
        get() {
            return buildCategoryPath(cdnPrefix) + musicCategoryInfo.thumbnail
        }
    private val priority: Int = -1
    private var hasPriority: Boolean = false

    val cacheKey = "${StoragePaths.audioThumbPath}${type}_${id}${StoragePaths.pngSuffix}"

    var categoryType = SoundView.SoundCategoryType.SOUND_LIST

    var selectedPath: String = ""
}
