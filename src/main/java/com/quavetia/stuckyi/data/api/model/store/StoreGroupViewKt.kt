@file:JvmName("StoreGroupViewKt")

package com.quavetia.stuckyi.data.api.model.store

/**
 * The prefix is joined as is, e.g. id 5 and "t.png" give "<prefix>storeGroup/5/t.png".
 */
fun StoreGroupView.getThumbnailUrl(cdnPrefix: String, name: String) = "$cdnPrefix" + "storeGroup/$id/$name"

// Compares by identity with the shared EMPTY instance
fun StoreGroupView.Preview?.isNullOrEmpty() = this == null || this === StoreGroupView.Preview.EMPTY
