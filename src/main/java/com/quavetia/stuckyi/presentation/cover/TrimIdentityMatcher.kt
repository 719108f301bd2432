/*
 * Tests whether two trims are the same: both type and stackItemId must match. Trims with equal ids
 * but different types therefore do not match.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

/**
 * type と stackItemId が一致する trim か判定する。
 */
internal object TrimIdentityMatcher : (Trim<*>, Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>, compareTrim: Trim<*>): Boolean {
        return trim.type == compareTrim.type && trim.stackItemId == compareTrim.stackItemId
    }
}
