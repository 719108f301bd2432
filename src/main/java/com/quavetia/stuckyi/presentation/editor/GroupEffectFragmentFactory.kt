/*
 * Builds an effect-type SubMenuFragment for a group trim, passing the trim's id as the menu index
 * and marking it as a new layer.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.media.model.GroupTrim
import unnamed.SubMenuFragment

class GroupEffectFragmentFactory(
    private val trim: GroupTrim,
) : (() -> Fragment) {
    override fun invoke(): Fragment {
        return SubMenuFragment.FACTORY.create(
            menuType = EditorMenuType.EFFECT,
            index = trim.id,
            isNewLayer = true
        )
    }
}
