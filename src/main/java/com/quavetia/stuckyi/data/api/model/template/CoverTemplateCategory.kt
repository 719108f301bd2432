/*
 * Adds a list of cover template ids to the shared category fields.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

@Keep
class CoverTemplateCategory : TemplateCategory() {
    var coverTemplateIds: List<Long>? = emptyList()
}
