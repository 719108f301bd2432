/*
 * Parses and formats space-separated platform names as enum lists; feeding typesToString output
 * back into getTypes gives the same list.
 */
package com.quavetia.stuckyi.data.api.model.admin

import android.util.Log
import androidx.annotation.Keep
import java.io.Serializable

@Keep
enum class StickerAdminMetaDeviceType : Serializable {
	IOS,
	ANDROID
	;

	companion object {
		fun getTypes(str: String): List<StickerAdminMetaDeviceType> {
			val targetList = arrayListOf<StickerAdminMetaDeviceType>()
			// An empty string short-circuits; split would otherwise return one empty token, which
			// would be logged as unknown.
			if (str.isEmpty()) {
				return emptyList()
			}
			// The match against enum names is case-sensitive; for example, "IOS android" gives
			// [IOS] and logs "android", so unknown tokens are dropped rather than thrown.
			str.split(" ").forEach { name ->
				val deviceType = values().firstOrNull {
					it.name == name
				}
				if (deviceType == null) {
					Log.e("StickerMetaDeviceType", "getTypes not specified type:$name")
				} else {
					targetList.add(deviceType)
				}
			}
			return targetList
		}

		fun typesToString(types: List<StickerAdminMetaDeviceType>): String {
			val sb = StringBuilder()
			types.forEachIndexed { index, stickerMetaDeviceType ->
				sb.append(stickerMetaDeviceType.name)
				// Items are joined with single spaces, so [IOS, ANDROID] becomes "IOS ANDROID".
				if (index < types.size - 1) {
					sb.append(" ")
				}
			}
			return sb.toString()
		}
	}
}
