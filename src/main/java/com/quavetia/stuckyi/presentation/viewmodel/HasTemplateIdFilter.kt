/*
 * Keeps trims whose cover trim info exists and holds a non-null template id.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim

internal val HasTemplateIdFilter: (Trim<*>) -> Boolean = { it.coverTrimInfo?.templateId != null }
