/*
 * Binds EpidemicChannel rows and passes failedChannels to each row so it can mark itself as
 * failed. Every holder's delete and focus subjects feed removeClicks and urlChanges, so a caller
 * observes one stream of adapter positions per event type, whichever row fires it.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.view.ViewGroup
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import unnamed.BaseListAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class EpidemicChannelAdapter(private val failedChannels: List<EpidemicChannel>) :
    BaseListAdapter<EpidemicChannel, EpidemicChannelViewHolder>() {

    val removeClicks: Subject<Int> = PublishSubject.create()
    val urlChanges: Subject<Int> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpidemicChannelViewHolder {
        val viewHolder = EpidemicChannelViewHolder.create(parent)
        // A Subject is also an Observer, so subscribing it forwards each holder's events into the
        // adapter-wide subject.
        viewHolder.deleteClicks.subscribe(removeClicks)
        viewHolder.urlChanges.subscribe(urlChanges)

        return viewHolder
    }

    override fun onBindViewHolder(holder: EpidemicChannelViewHolder, position: Int) {
        // When items is null, the row is left unbound.
        items?.let { channels ->
            holder.bind(channels[position], position, failedChannels)
        }
    }

}
