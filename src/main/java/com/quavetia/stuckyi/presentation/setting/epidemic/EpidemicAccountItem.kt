/*
 * List rows for the account screen. One row says whether any failure exists, and one row per
 * platform carries that platform's failed channels. The type field fixes the adapter's view type.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel

sealed class EpidemicAccountItem(
    val type: EpidemicItemType
) {
    class MessageItem(
        val hasFailure: Boolean
    ) : EpidemicAccountItem(EpidemicItemType.MESSAGE)

    class PlatformItem(
        val platform: EpidemicChannel.Platform,
        val failedChannels: List<EpidemicChannel>
    ) : EpidemicAccountItem(EpidemicItemType.PLATFORM)
}
