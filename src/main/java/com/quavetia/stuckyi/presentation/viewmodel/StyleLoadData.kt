/*
 * Bundles a style's id, its private category id, its TemplateMeta and its list of download error
 * models.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta

data class StyleLoadData(
    val id: Long,
    private val categoryId: Long,
    val meta: TemplateMeta,
    val downloadErrorModels: List<DownloadModel>
)
