/*
 * Turns a request into one FilterMetaModel per media play info, all using the filter of the first
 * base track. For three media infos, that gives three entries that differ only in mediaHashId.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.FilterMetaModel

class FilterMetaModelProvider : FilterConverter.Converter {
    override fun convert(request: FilterConverter.Request): FilterConverter.Result {
        val filterMetaList = buildList {
            // If there are no base tracks or the first has no filter, the result is an empty list.
            val filter = request.baseTrackContents.firstOrNull()?.filter ?: return@buildList

            request.mediaPlayInfoList.forEach { mediaPlayInfo ->
                val filterId = filter.filterId ?: return@forEach

                add(
                    FilterMetaModel(
                        id = filterId,
                        intensity = filter.intensity,
                        mediaHashId = mediaPlayInfo.hash
                    )
                )
            }
        }
        return FilterConverter.Result(filterMetaList)
    }
}
