package com.quavetia.stuckyi.data.local.model

/**
 * Where a banner or popup link leads: nowhere, to a screen of the app, or to an outside page.
 */
enum class LinkType {
    NONE,
    IN_APP,
    EXTERNAL
}
