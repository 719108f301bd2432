/*
 * Models the store screen as a sealed hierarchy in which a Group carries its packages, group type
 * and CDN prefix, and each Package subtype pairs a package view with a typed item list. Each
 * subtype can report its item ids as a list or by position. Banner has no items of its own and
 * forwards ids and its favorite and new flags to an optional wrapped package. copy() builds a new
 * instance with the same view and item list references and the current flag values. The
 * placeholder entries use id -1.
 */
package com.quavetia.stuckyi.presentation.store

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.api.model.store.StoreGroupType
import com.quavetia.stuckyi.data.api.model.store.StoreGroupView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import kotlin.math.ceil

/**
 * Group takes id from its caller, Banner from its view's id, and both placeholders use -1.
 */
@Keep
sealed class StoreViewItem(
    val id: Long
) {
    @Keep
    class Group(
        val view: StoreGroupView,
        val packages: List<Package>,
        val type: StoreGroupType,
        val storeCdnPrefix: String,
        id: Long
    ) : StoreViewItem(id) {
        companion object {
            /**
             * A single shared placeholder: it has no packages, and every read returns the same
             * object.
             */
            val EMPTY = Group(
                view = StoreGroupView(),
                packages = emptyList(),
                type = StoreGroupType.EFFECT,
                storeCdnPrefix = "",
                id = -1
            )
        }
    }

    @Keep
    sealed class Package(
        val view: StorePackageView,
        val type: StoreItemType,
        id: Long
    ) : StoreViewItem(id) {
        /**
         * Banner overrides only storeCdnPrefix, so its itemCdnPrefix keeps this default.
         */
        open val storeCdnPrefix: String = ""

        open val itemCdnPrefix: String = ""

        /**
         * Every shown subtype treats a null subPosition as 0 and returns null when the position is
         * out of range. For example, a three-item Sticker asked for position 5 gets null from
         * getOrNull.
         */
        abstract fun getItemId(subPosition: Int? = null): Long?

        abstract fun getItemIdList(): List<Long>

        /**
         * These flags are constructor vars in the item-holding subtypes; Banner reroutes them to
         * its wrapped package.
         */
        open var new: Boolean = false

        open var favorite = false

        abstract fun copy(): Package

        /**
         * This is a singleton, so copy() returns the same object, and flags set on that result
         * also change Empty itself.
         */
        @Keep
        object Empty : Package(
            view = StorePackageView(),
            type = StoreItemType.EFFECT,
            id = -1
        ) {
            override fun getItemIdList(): List<Long> = emptyList()

            override fun getItemId(subPosition: Int?): Long? = null

            override fun copy(): Package = this
        }

        @Keep
        class Banner(
            view: StorePackageView,
            type: StoreItemType,
            override val storeCdnPrefix: String,
            val subItem: Package?
        ) : Package(view = view, type = type, id = view.id) {
            /**
             * With no wrapped package the id is null for any position.
             */
            override fun getItemId(subPosition: Int?): Long? {
                return subItem?.getItemId(subPosition ?: 0)
            }

            override fun getItemIdList(): List<Long> = subItem?.getItemIdList() ?: emptyList()

            // Favorite and new state are kept on the wrapped package.
            override var favorite: Boolean
                get() = subItem?.favorite ?: false
                set(value) {
                    // When subItem is null, the setter drops the value and the getter keeps
                    // returning false.
                    subItem?.favorite = value
                }

            override var new: Boolean
                get() = subItem?.new ?: false
                set(value) {
                    subItem?.new = value
                }

            /**
             * The copy keeps the same subItem reference, so setting favorite or new on either
             * Banner changes the one wrapped package.
             */
            override fun copy(): Package = Banner(view, type, storeCdnPrefix, subItem)
        }

        @Keep
        class Sticker(
            view: StorePackageView,
            type: StoreItemType,
            id: Long,
            val items: List<StickerV2View>,
            override val storeCdnPrefix: String,
            override val itemCdnPrefix: String,
            override var favorite: Boolean = false,
            var ad: Boolean = false,
            override var new: Boolean = false
        ) : Package(view = view, type = type, id = id) {
            /**
             * stickerId is nullable, so a valid position can still yield null.
             */
            override fun getItemId(subPosition: Int?): Long? =
                items.getOrNull(subPosition ?: 0)?.stickerId

            /**
             * Stickers with a null id are skipped, so indexes in this list may not match getItemId
             * positions once a null appears.
             */
            override fun getItemIdList(): List<Long> =
                items.mapNotNull { it.stickerId }

            /**
             * The current favorite, ad and new values are carried over, and the items list
             * reference is reused.
             */
            override fun copy(): Package = Sticker(
                view, type, id, items, storeCdnPrefix, itemCdnPrefix,
                favorite, ad, new
            )
        }

        @Keep
        class Filter(
            view: StorePackageView,
            type: StoreItemType,
            id: Long,
            val items: List<SpecialFilterView>,
            override val storeCdnPrefix: String,
            override val itemCdnPrefix: String,
            override var favorite: Boolean = false,
            var ad: Boolean = false,
            override var new: Boolean = false
        ) : Package(view = view, type = type, id = id) {
            /**
             * Unlike Sticker, every item id here is non-null, so the list keeps one id per item in
             * order.
             */
            override fun getItemId(subPosition: Int?): Long? =
                items.getOrNull(subPosition ?: 0)?.id

            override fun getItemIdList(): List<Long> = items.map { it.id }

            override fun copy(): Package = Filter(
                view, type, id, items, storeCdnPrefix, itemCdnPrefix,
                favorite, ad, new
            )
        }

        @Keep
        class Sound(
            view: StorePackageView,
            type: StoreItemType,
            id: Long,
            val items: List<CommonSoundData>,
            override val storeCdnPrefix: String,
            override val itemCdnPrefix: String,
            override var favorite: Boolean = false,
            var ad: Boolean = false,
            override var new: Boolean = false
        ) : Package(view = view, type = type, id = id) {
            override fun getItemId(subPosition: Int?): Long? =
                items.getOrNull(subPosition ?: 0)?.id

            override fun getItemIdList(): List<Long> = items.map { it.id }

            override fun copy(): Package = Sound(
                view, type, id, items, storeCdnPrefix, itemCdnPrefix,
                favorite, ad, new
            )
        }

        /**
         * The type is fixed to BRIDGE. For thumbnailRatio, a view ratio of 1.234 gives ceil(123.4)
         * = 124, then 124 / 100f = 1.24, while absoluteThumbnailRatio returns 1.234 as it is.
         */
        @Keep
        class Bridge(
            view: StorePackageView,
            id: Long,
            val items: List<BridgeView>,
            override val storeCdnPrefix: String,
            override val itemCdnPrefix: String,
            override var favorite: Boolean = false,
            var ad: Boolean = false,
            override var new: Boolean = false
        ) : Package(view = view, type = StoreItemType.BRIDGE, id = id) {
            override fun getItemId(subPosition: Int?): Long? =
                items.getOrNull(subPosition ?: 0)?.id

            override fun getItemIdList(): List<Long> = items.map { it.id }

            // Rounded up to two decimals; falls back to the first item's ratio, then 1.
            val thumbnailRatio: Float
                get() = view.thumbnailRatio?.let { ceil(it * 100).toInt() / 100f }
                    ?: (items.firstOrNull()?.thumbnailRatio?.let { ceil(it * 100).toInt() / 100f } ?: 1f)

            // Same fallbacks as thumbnailRatio, without rounding.
            val absoluteThumbnailRatio: Float
                get() = view.thumbnailRatio?.toFloat() ?: items.firstOrNull()?.thumbnailRatio ?: 1f

            /**
             * The type is not passed in because the constructor always sets it to BRIDGE.
             */
            override fun copy(): Package = Bridge(
                view, id, items, storeCdnPrefix, itemCdnPrefix,
                favorite, ad, new
            )
        }
    }
}
