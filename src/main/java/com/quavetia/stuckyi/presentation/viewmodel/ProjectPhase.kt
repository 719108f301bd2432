package com.quavetia.stuckyi.presentation.viewmodel

/**
 * What the editor screen is doing with the project: editing it, playing it, encoding it for
 * export, or showing it in the preview player.
 */
enum class ProjectPhase {
    EDITOR,
    PLAY,
    ENCODING,
    PREVIEW_PLAYER
}
