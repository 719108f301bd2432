package com.quavetia.stuckyi.data.scheme

interface CategoryTarget {
    val contentId: Long?
    val categoryId: Long?
    val landing: Int?
    val isAvailable: Boolean
        get() = CategoryTargetChecks.hasCategoryOrContent(this)

    /** The menu the scheme lands on, matched against the router's landing codes. */
    val hostId: Int?
        get() = landing

    /** The stock (bridge) clip the scheme names; only a new-project scheme carries one. */
    val bridgeId: Long?
        get() = null

    object CategoryTargetChecks {
        @JvmStatic
        fun hasCategoryOrContent(target: CategoryTarget): Boolean =
            target.categoryId != null || target.contentId != null
    }
}
