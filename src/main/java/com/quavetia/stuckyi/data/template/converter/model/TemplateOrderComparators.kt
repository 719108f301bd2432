package com.quavetia.stuckyi.data.template.converter.model

/**
 * The orderings TemplateIOS sorts its content lists with: the "SortByOrder" lists by each item's
 * order, and the pips placed among the base tracks by the start of their world time range. The
 * sorts are stable, so equal keys keep the template's order.
 */
internal fun videoEffectOrderComparator(): Comparator<VideoEffectContentsIOS> = compareBy { it.order }

internal fun giphyOrderComparator(): Comparator<GiphyContentIOS> = compareBy { it.order }

internal fun stickerOrderComparator(): Comparator<StickerContentIOS> = compareBy { it.order }

internal fun textOrderComparator(): Comparator<TextContentsIOS> = compareBy { it.order }

internal fun soundOrderComparator(): Comparator<SoundContents> = compareBy { it.order }

internal fun mosaicOrderComparator(): Comparator<MosaicContentIOS> = compareBy { it.order }

internal fun pipTimeOrderComparator(): Comparator<Pair<PipContentsIOS, LongRange>> = compareBy { it.second.first }
