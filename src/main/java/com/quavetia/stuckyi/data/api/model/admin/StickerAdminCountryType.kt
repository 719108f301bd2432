/*
 * Converts between space-separated country names and enum lists; getTypes parses and typesToString
 * joins, so a list of valid names survives a round trip.
 */
package com.quavetia.stuckyi.data.api.model.admin

import android.util.Log
import androidx.annotation.Keep
import java.io.Serializable

@Keep
enum class StickerAdminCountryType : Serializable {
	ALL,
	KR,
	US,
	CN,
	JP
	;

	companion object {
		fun getTypes(str: String): List<StickerAdminCountryType> {
			val targetList = arrayListOf<StickerAdminCountryType>()
			// An empty input returns early, because split would otherwise yield one empty token
			// that gets logged as unknown.
			if (str.isEmpty()) {
				return emptyList()
			}
			// Names must equal enum names exactly; for example, "KR us" yields [KR] and logs "us",
			// and a double space produces an empty token that is logged and skipped.
			str.split(" ").forEach { name ->
				val deviceType = values().firstOrNull {
					it.name == name
				}
				if (deviceType == null) {
					Log.e("CountryType", "getTypes not specified type:$name")
				} else {
					targetList.add(deviceType)
				}
			}
			return targetList
		}

		fun typesToString(types: List<StickerAdminCountryType>): String {
			val sb = StringBuilder()
			types.forEachIndexed { index, stickerMetaCountryType ->
				sb.append(stickerMetaCountryType.name)
				// The separator goes only between items, so [KR, US] becomes "KR US" with no
				// trailing space.
				if (index < types.size - 1) {
					sb.append(" ")
				}
			}
			return sb.toString()
		}
	}
}
