/*
 * Holds editor menu state for the screens that share this view model: the current menu type as
 * LiveData, plus a selected id and timestamp kept as plain fields.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import javax.inject.Inject

class EditorMenuViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    val menuType = MutableLiveData<EditorMenuType>()
    var selectedId: Int? = null
    var selectedTimestamp: Long = 0L

    fun clearSelectedId() {
        selectedId = null
    }

    override fun onCleared() {
        super.onCleared()
        clearSelectedId()
    }

    fun setMenuType(type: EditorMenuType) {
        // Setting value directly must happen on the main thread, as LiveData requires.
        menuType.value = type
    }
}
