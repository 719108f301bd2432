/*
 * Models one selectable expression entry as one of three kinds, text, animation or tags, each
 * wrapping an ExpressionView with thumbnail paths, download state and a category. expressionId is
 * read from the wrapped view on each access, so items over the same view report the same id.
 * isSelected and isApplied start false and are set by callers after construction. The companion's
 * placeholders wrap ExpressionView.none with category -1.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.expression.ExpressionView
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationType

sealed class ExpressionItem(
    val expressionView: ExpressionView,
    val thumbnailPath: String,
    val localThumbnailPath: String?,
    var isDownloaded: Boolean,
    val categoryId: Int?
) {
    val expressionId: Long
        get() {
            return expressionView.id
        }
    var isSelected: Boolean = false
    var isApplied: Boolean = false

    class TextExpressionItem(
        expressionView: ExpressionView,
        thumbnailPath: String,
        localThumbnailPath: String?,
        isDownloaded: Boolean,
        categoryId: Int?
    ) : ExpressionItem(expressionView, thumbnailPath, localThumbnailPath, isDownloaded, categoryId) {
        var text: String? = null
        var fontFamily: String = ""
        /**
         * Not stored; each read returns the wrapped view's fontSize, so it follows the view rather
         * than the item.
         */
        val fontSize: Double?
            get() = expressionView.fontSize
        var isBold: Boolean = false
        var isItalic: Boolean = false
    }

    class AnimationExpressionItem(
        expressionView: ExpressionView,
        thumbnailPath: String,
        localThumbnailPath: String?,
        isDownloaded: Boolean = false,
        val actionType: AnimationActionType,
        categoryId: Int?,
        var animationType: AnimationType? = null
    ) : ExpressionItem(expressionView, thumbnailPath, localThumbnailPath, isDownloaded, categoryId) {
        val isNone: Boolean
            /**
             * True when the wrapped view equals ExpressionView.none, as it does for items from
             * createAnimationItem.
             */
            inline get() = expressionView == ExpressionView.none
    }

    class TagsExpressionItem(
        expressionView: ExpressionView,
        isDownloaded: Boolean,
        categoryId: Int?
    ) : ExpressionItem(expressionView, "", null, isDownloaded, categoryId) {
        var tags: List<String> = emptyList()
    }

    companion object {
        /**
         * One shared instance, so its mutable fields such as isSelected and text are seen by every
         * caller that uses it.
         */
        val empty = TextExpressionItem(ExpressionView.none, "", "", false, categoryId = -1)

        inline fun createAnimationItem(
            actionType: AnimationActionType
        ) = AnimationExpressionItem(
            ExpressionView.none,
            "",
            null,
            false,
            actionType,
            -1
        )
    }
}
