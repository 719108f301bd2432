package unnamed

import com.quavetia.stuckyi.data.template.converter.model.FilterMetaModel

class FilterMetaModelProvider : Converter {
    override fun convert(request: Request): Result2 {
        // Only the first base track's filter applies, copied to each media entry keyed by its
        // hash. No track, filter or filterId gives an empty list.
        val filterMetaList = buildList {
            val filter = request.baseTrackContents.firstOrNull()?.filter ?: return@buildList

            request.mediaPlayInfos.forEach { mediaPlayInfo ->
                val filterId = filter.filterId ?: return@forEach

                add(
                    FilterMetaModel(
                        filterId = filterId,
                        intensity = filter.intensity,
                        mediaKey = mediaPlayInfo.hash
                    )
                )
            }
        }
        return Result2(filterMetaList)
    }
}
