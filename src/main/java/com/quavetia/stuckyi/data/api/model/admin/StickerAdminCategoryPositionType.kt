/*
 * Maps admin position codes to enum values for category placement.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.annotation.Keep
import java.io.Serializable

@Keep
enum class StickerAdminCategoryPositionType(val adminCode: String) : Serializable {
	TEXT_PRESET(" XP")
	;

	companion object {
		/**
		 * Scans the values linearly and compares codes exactly, whitespace included; an unknown
		 * code returns null rather than throwing.
		 */
		fun adminCodeOf(adminCode: String): StickerAdminCategoryPositionType? {
			for (type in values()) {
				if (type.adminCode == adminCode) {
					return type
				}
			}
			return null
		}
	}
}
