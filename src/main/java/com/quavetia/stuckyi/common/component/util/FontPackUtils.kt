package com.quavetia.stuckyi.common.component.util

import unnamed.ExpressionItem

/**
 * Readies the font pack of the text menu before ExpressionPackManager publishes it.
 */
object FontPackUtils {

    /**
     * Puts the fonts in the order the server gives them (ExpressionView.order); the sort is stable,
     * so fonts of equal order keep the category's order.
     */
    fun prepareFontPack(items: MutableList<ExpressionItem.TextExpressionItem>) {
        items.sortBy { it.expressionView.order }
    }
}
