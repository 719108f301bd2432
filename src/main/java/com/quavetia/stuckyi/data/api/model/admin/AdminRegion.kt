package com.quavetia.stuckyi.data.api.model.admin

/**
 * The admin server region a sticker upload goes to; the admin screens start at Global.
 */
enum class AdminRegion {
    Global
}
