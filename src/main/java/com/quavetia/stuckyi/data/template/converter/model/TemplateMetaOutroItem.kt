package com.quavetia.stuckyi.data.template.converter.model

import unnamed.StyleContentsManager.StyleContentsInfo

/**
 * Matches any outro-anchored item, whether or not it is excluded.
 */
private object TemplateMetaOutroItem : (StyleContentsInfo) -> Boolean {
    override fun invoke(item: StyleContentsInfo): Boolean = item.anchorInfo.typeAlias.isOutro
}
