package com.quavetia.stuckyi.data.scheme

/**
 * A scheme action that can ask for its screen to open as a modal (the isModal query parameter).
 */
interface ModalAction {
    val isModal: Boolean
}
