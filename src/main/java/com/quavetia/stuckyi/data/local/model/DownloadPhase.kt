/*
 * Download stages whose order values let callers compare how far a stage goes.
 */
package com.quavetia.stuckyi.data.local.model

enum class DownloadPhase(val order: Int) {
    INVALID(-1),
    INFO(0),
    CONTENTS(1),
    CHECK_CONTENTS(2)
}
