/*
 * A ViewModel holding private undo and redo Unit subjects and a field-injected CommonPrefs
 * instance. Because localRepository is filled in by injection after construction, reading it from
 * the constructor or the init block would throw for an uninitialized lateinit property.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.data.local.CommonPrefs
import javax.inject.Inject

class UndoRedoViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    private val undoForwarder: Subject<Unit> = PublishSubject.create()
    private val redoForwarder: Subject<Unit> = PublishSubject.create()

    init {
        PublishSubject.create<Unit>()
        undoForwarder.toFlowable(BackpressureStrategy.LATEST).share()
        redoForwarder.toFlowable(BackpressureStrategy.LATEST).share()

        MutableLiveData<Any>()
    }

    @Inject
    lateinit var localRepository: CommonPrefs
}
