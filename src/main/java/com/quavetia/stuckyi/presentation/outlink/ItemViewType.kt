/*
 * Picks the big single-channel layout or the small multi-channel layout for a link item.
 */
package com.quavetia.stuckyi.presentation.outlink

enum class ItemViewType {
  Big,
  Small
}
