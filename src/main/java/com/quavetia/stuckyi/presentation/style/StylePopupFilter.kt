/*
 * Predicate over splash tooltip states that keeps only those whose data is marked as a style
 * popup.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.stuckyi.presentation.editor.MediaToolTipMediator

object StylePopupFilter : (MediaToolTipMediator.ToolTipState.SplashState) -> Boolean {
    override fun invoke(popup: MediaToolTipMediator.ToolTipState.SplashState): Boolean {
        return popup.data.isStylePopup
    }
}
