/*
 * Describes the entries of text option lists, each with a Long id, a title that defaults to empty
 * and a mutable checked flag. Subclasses pass LIST or SEEKBAR as the view type. List entries take
 * their id from a resource id, background id or view id. The empty entry and every seek bar use
 * -1, and seek bars read their title from a string resource through the application context, so
 * that context must exist when one is built.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.model.BackgroundCategoryType
import com.fendezo.vitacn.R

abstract class TextOptionItem private constructor(
    viewType: TextOptionViewType,
    val id: Long,
    val title: String = "",
    var checked: Boolean = false
) {

    /**
     * Uses the drawable resource id of option_btn_recent, widened to Long, as its id.
     */
    class DefaultOptionItem : TextOptionItem(
        TextOptionViewType.LIST,
        R.drawable.option_btn_recent.toLong()
    )

    class ResourceOptionItem(
        val resId: Int
    ) : TextOptionItem(
        TextOptionViewType.LIST,
        resId.toLong()
    )

    class EmptyOptionItem : TextOptionItem(
        TextOptionViewType.LIST,
        -1
    )

    /**
     * Open so PickedColorOptionItem can reuse it; the view id, not the color, becomes the item id.
     */
    open class ColorOptionItem(
        val color: Int,
        viewId: Int,
    ) : TextOptionItem(
        TextOptionViewType.LIST,
        viewId.toLong()
    )

    /**
     * Adds databaseId to a color entry, kept apart from the view id used as the item id.
     */
    class PickedColorOptionItem(
        pickedColor: Int,
        viewId: Int,
        val databaseId: Long
    ) : ColorOptionItem(pickedColor, viewId)

    /**
     * Holds an alignment value and whether it applies vertically; the resource id doubles as the
     * item id.
     */
    class AlignOptionItem(
        val resId: Int,
        val align: Int,
        val isVertical: Boolean
    ) : TextOptionItem(
        TextOptionViewType.LIST,
        resId.toLong()
    )

    class TextTypeOptionItem(
        val resId: Int,
        val textType: TextDecorationType
    ) : TextOptionItem(
        TextOptionViewType.LIST,
        resId.toLong()
    )

    /**
     * isDownloaded and isLoading are var so an entry's state can change in place; the id comes
     * from backgroundId.
     */
    class BackgroundOptionItem(
        val backgroundId: Int,
        val thumbnailPath: String,
        val sourcePath: String,
        var isDownloaded: Boolean,
        val categoryType: BackgroundCategoryType,
        val version: Int,
        var isLoading: Boolean = false
    ) : TextOptionItem(
        TextOptionViewType.LIST,
        backgroundId.toLong()
    )

    /**
     * All seek bar entries share id -1, so only their class and title tell them apart.
     */
    class OpacitySeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.opacity_title)
    )

    class StickerCutoffSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.sticker_cutoff_auto_guide_outline_btn)
    )

    class FontBgRadiusSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.cover_font_bg_radius_title)
    )

    class FontBgSpaceSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.cover_font_bg_space_title)
    )

    class ThicknessSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.thickness_title)
    )

    class LetterSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.letter_title)
    )

    class LineSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.line_title)
    )

    class ShadowBlurSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.cover_font_shadow_blur_title)
    )

    class ShadowDistanceSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.cover_font_shadow_distance_title)
    )

    class ShadowAngleSeekBarItem(value: Float) : TextOptionItem(
        TextOptionViewType.SEEKBAR,
        -1,
        StuckyiApplication.getContext().getString(R.string.cover_font_shadow_angle_title)
    )
}
