/*
 * Pairs each notification sound's file name with its raw resource id, or null for none.
 */
package com.quavetia.stuckyi.push

import com.fendezo.vitacn.R

enum class NotificationSound(private val soundName: String, val resId: Int?) {
   NONE("", null),
   VITA_NOTI("vita_noti.aac", R.raw.vita_noti);

   companion object
}
