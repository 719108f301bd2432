package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim

// The editor view model's effect trims (the effect menu's layers).

val EditorViewModel2.effectTrims: List<GroupTrim>
    get() = findTrimsByType(TrimType.Effect).filterIsInstance<GroupTrim>()

fun EditorViewModel2.getEffectGroupTrims(): List<GroupTrim> = effectTrims
