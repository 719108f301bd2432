/*
 * Predicate that keeps only trims whose isCoverTrim flag is true.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim

internal val CoverTrimFilter: (Trim<*>) -> Boolean = { it.isCoverTrim }
