/*
 * Open subclass of TemplateCategoryIndex that adds no members.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

@Keep
open class CoverTemplateCategoryIndex: TemplateCategoryIndex() {
}
