package com.quavetia.stuckyi.common.monitor

/** What a graphic memory type's limit is measured against (see GraphicMemoryType). */
enum class ConstraintType {
    TIMESTAMP,
    WORLD
}
