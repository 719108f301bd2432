package com.quavetia.stuckyi.data.scheme

interface CategoryTarget {
    val contentId: Long?
    val categoryId: Long?
    val landing: Int?
    val isAvailable: Boolean
        get() = CategoryTargetChecks.hasCategoryOrContent(this)

    object CategoryTargetChecks {
        @JvmStatic
        fun hasCategoryOrContent(target: CategoryTarget): Boolean =
            target.categoryId != null || target.contentId != null
    }
}
