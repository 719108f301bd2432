/*
 * Wraps a private LiveData holding a mutable list of title strings.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

import androidx.lifecycle.MutableLiveData

class LiveDataHolder {
    private val titleListLiveData = MutableLiveData<MutableList<String>>()
}
