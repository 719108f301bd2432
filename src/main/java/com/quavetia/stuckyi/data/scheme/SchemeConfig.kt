/*
 * Loads the scheme strings from app resources on first access; devScheme is loaded only when
 * BuildFlavor.isChina and is null otherwise.
 */
package com.quavetia.stuckyi.data.scheme

import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R
import unnamed.BuildFlavor

object SchemeConfig {
    val scheme: String = StuckyiApplication.getContext().getString(R.string.scheme)
    val devScheme: String? = if (BuildFlavor.isChina) StuckyiApplication.getContext().getString(R.string.scheme_dev) else null
}
