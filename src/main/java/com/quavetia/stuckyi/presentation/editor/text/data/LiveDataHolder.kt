package com.quavetia.stuckyi.presentation.editor.text.data

import androidx.lifecycle.w

/**
 * Holds a mutable list of title strings, private to this class.
 */
class LiveDataHolder {
    private val titleListLiveData = w<MutableList<String>>()
}
