/*
 * Gives cover templates their own type while adding nothing to the shared template view.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

@Keep
class CoverTemplateView : TemplateView()
