/*
 * One channel link entry: its type, channel name, URL and layout size.
 */
package com.quavetia.stuckyi.presentation.outlink

data class OutLinkViewItem(
    val outLinkChannelType: OutLinkChannelType,
    val channelName: String,
    val channelLinkUrl: String,
    val viewType: ItemViewType
)
