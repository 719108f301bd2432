/*
 * Matches style contents whose anchor type is outro and that are also flagged exclude.
 */
package com.quavetia.stuckyi.data.template.converter.model

import unnamed.StyleContentsManager.StyleContentsInfo

internal object TemplateMetaOutroExcludedItem : (StyleContentsInfo) -> Boolean {
    override fun invoke(item: StyleContentsInfo): Boolean =
        item.anchorInfo.typeAlias.isOutro && item.exclude
}
