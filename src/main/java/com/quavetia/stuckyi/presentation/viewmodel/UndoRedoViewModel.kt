package com.quavetia.stuckyi.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.w
import com.quavetia.stuckyi.data.local.CommonPrefs
import unnamed.BackpressureStrategy
import unnamed.PublishSubject
import unnamed.Relay

/**
 * Holds the undo and redo relays and the prefs repository.
 */
class UndoRedoViewModel(application: Application) : AndroidViewModel(application) {

    private val undoForwarder: Relay<Unit> = PublishSubject.create()
    private val redoForwarder: Relay<Unit> = PublishSubject.create()

    init {
        PublishSubject.create<Unit>()
        // LATEST keeps only the newest undo or redo signal when a consumer falls behind.
        undoForwarder.toFlowable(BackpressureStrategy.LATEST).share()
        redoForwarder.toFlowable(BackpressureStrategy.LATEST).share()

        w<Any>()
    }

    /**
     * Accessing this before it is assigned throws.
     */
    lateinit var localRepository: CommonPrefs
}
