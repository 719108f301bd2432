/*
 * Declares storage for special filters, their groups, beauty skins and filter history. Filter
 * groups and filters can be observed as Flowables or read once as Singles. History items are
 * inserted one at a time or as a list, observed, looked up and deleted by id. replaceAllFilters
 * swaps the stored groups and filters for new lists.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.BeautySkinView
import com.quavetia.stuckyi.data.api.model.SpecialFilterGroupView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.model.FilterHistory
import io.reactivex.Flowable
import io.reactivex.Single

interface SpecialFilterDao {
    fun observeFilterHistory(): Flowable<List<FilterHistory>>

    fun insertFilterHistoryItem(filterHistory: FilterHistory)

    fun insertFilterHistory(filterHistoryIds: List<FilterHistory>)

    /**
     * Returns a list of history rows for the id rather than a single row.
     */
    fun getFilterHistoryById(id: Long): Single<List<FilterHistory>>

    fun deleteFilterHistory(id: Long)

    /**
     * Empties both tables before inserting, so any group or filter absent from the new lists is
     * gone afterwards. Groups are cleared and inserted before filters.
     */
    fun replaceAllFilters(specialFilterGroupList: List<SpecialFilterGroupView>, specialFilterList: List<SpecialFilterView>) {
        clearFilterGroups()
        clearFilters()

        insertFilterGroups(specialFilterGroupList)
        insertFilters(specialFilterList)
    }

    fun clearFilterGroups()

    fun insertFilterGroups(specialFilterGroups: List<SpecialFilterGroupView>)

    fun insertFilterGroup(specialFilterGroup: SpecialFilterGroupView)

    fun observeFilterGroups(): Flowable<List<SpecialFilterGroupView>>

    fun getFilterGroups(): Single<List<SpecialFilterGroupView>>

    fun getFilterGroupById(id: Long): Single<SpecialFilterGroupView>

    fun clearFilters()

    fun insertFilters(filters: List<SpecialFilterView>)

    fun observeFilters(): Flowable<List<SpecialFilterView>>

    fun getFilters(): Single<List<SpecialFilterView>>

    fun getDownloadFilters(): Single<List<SpecialFilterView>>

    /**
     * Defaults to the name of StickerV2View.DownloadType.AUTO; pass another DownloadType name to
     * query that type instead.
     */
    fun getNeedAutoDownloadFilters(downloadType: String = StickerV2View.DownloadType.AUTO.name): Single<List<SpecialFilterView>>

    fun getFilterById(id: Long): Single<SpecialFilterView>

    fun insertBeautySkins(beautySkins: List<BeautySkinView>)
}
