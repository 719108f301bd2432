/*
 * Builds CDN asset paths: prefix "cdn/", id 7 and "a.png" give "cdn/store/7/a.png".
 */
@file:JvmName("StorePackageViewKt")

package com.quavetia.stuckyi.data.api.model.store

fun StorePackageView.getThumbnailUrl(cdnPrefix: String, name: String) = "${cdnPrefix}store/$id/$name"
