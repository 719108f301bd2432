package com.quavetia.stuckyi.template.api

import unnamed.jd6
import unnamed.nc6
import unnamed.pd6
import unnamed.sd6
import unnamed.td6
import unnamed.ud6
import unnamed.wd6
import unnamed.wh5
import unnamed.x56

/**
 * create takes no arguments. Every other call puts the template id into its path as a String.
 */
interface TemplateMakerApi {
    @sd6("template/update/meta/{id}")
    @pd6
    fun updateMeta(@wd6("id") id: String, @ud6 template: x56.c): wh5<nc6<Unit>>

    @jd6("template/create")
    fun create(): wh5<nc6<Long>>

    @sd6("template/update/templatePackageFile/{id}")
    @pd6
    fun uploadContent(@wd6("id") id: String, @ud6 template: x56.c): wh5<nc6<Unit>>

    /**
     * The thumbnail and preview calls differ only in the THUMBNAIL or PREVIEW_VIDEO path segment.
     */
    @sd6("template/update/thumbnail/THUMBNAIL/{id}")
    @pd6
    fun uploadThumbnail(@wd6("id") id: String, @ud6 thumbnail: x56.c): wh5<nc6<String>>

    @sd6("template/update/thumbnail/PREVIEW_VIDEO/{id}")
    @pd6
    fun uploadPreview(@wd6("id") id: String, @ud6 preview: x56.c): wh5<nc6<String>>

    @sd6("template/update/file/listinfojson/{id}")
    @pd6
    fun uploadListInfo(@wd6("id") id: String, @ud6 listInfo: x56.c): wh5<nc6<Unit>>

    @td6("template/refreshDeviceLevel/{id}")
    fun refreshDeviceLevel(@wd6("id") id: String): wh5<nc6<Unit>>
}
