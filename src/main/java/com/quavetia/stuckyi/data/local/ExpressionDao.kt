/*
 * Declares storage for expression categories and views, and for font favorites and history, as
 * Flowable streams, one-shot Single reads and plain writes. replaceExpressions stamps an order on
 * both lists and then swaps out every stored category and view.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.expression.ExpressionCategory
import com.quavetia.stuckyi.data.api.model.expression.ExpressionView
import com.quavetia.stuckyi.data.local.model.FontFavorite
import com.quavetia.stuckyi.data.local.model.FontHistory
import io.reactivex.Flowable
import io.reactivex.Single

interface ExpressionDao {

    fun observeFontFavorites(): Flowable<List<FontFavorite>>

    fun insertFontFavorite(fontFavorite: FontFavorite)

    fun deleteFontFavorite(id: Long)

    fun observeFontCount(): Flowable<Int>

    fun observeFontHistory(): Flowable<List<FontHistory>>

    fun insertFontHistory(fontHistory: FontHistory)

    fun clearFontData()

    fun getExpressionCategories(): Single<List<ExpressionCategory>>

    fun getExpressionViews(): Single<List<ExpressionView>>

    fun clearExpressionCategories()

    fun clearExpressionViews()

    fun insertExpressionCategories(expressionCategorise: List<ExpressionCategory>)

    fun insertExpressionViews(expressionViews: List<ExpressionView>)

    // Stores the list positions as order before replacing all rows
    fun replaceExpressions(
        expressionCategorise: List<ExpressionCategory>,
        expressionViews: List<ExpressionView>
    ) {
        // Order is the zero-based list index, numbered separately for categories and views, so
        // each list starts at 0. The caller's objects are changed in place.
        expressionCategorise.forEachIndexed { idx, it -> it.order = idx }
        expressionViews.forEachIndexed { idx, it -> it.order = idx }
        // Both tables are cleared before either insert runs.
        clearExpressionCategories()
        clearExpressionViews()
        insertExpressionCategories(expressionCategorise)
        insertExpressionViews(expressionViews)
    }
}
