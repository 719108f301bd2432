/*
 * Exposes a DrawerChainStore through which callers reach a component's frame layers.
 */
package com.quavetia.plugin.media.model.component

interface DrawerChainOwner {
    val drawerChainStore: DrawerChainStore
}
