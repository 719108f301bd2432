/*
 * Matches style contents whose anchor type is outro, ignoring the exclude flag.
 */
package com.quavetia.stuckyi.data.template.converter.model

import unnamed.StyleContentsManager.StyleContentsInfo

internal object TemplateMetaOutroItem : (StyleContentsInfo) -> Boolean {
    override fun invoke(item: StyleContentsInfo): Boolean = item.anchorInfo.typeAlias.isOutro
}
