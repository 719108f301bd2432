/*
 * Keeps template editing state: the chosen template and the template list in BehaviorSubjects that
 * replay their latest value, the editor menu type in LiveData, the collected tags and optional
 * media infos. clearState resets only the media infos and the tags.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.ProjectTemplate
import com.quavetia.stuckyi.presentation.editor.EditorMenuType

import unnamed.TemplateRepository
import javax.inject.Inject

class TemplateEditorViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Created without an initial value, so subscribers receive nothing until selectTemplate emits.
     */
    val templateSubject: Subject<ProjectTemplate> =
        BehaviorSubject.create<ProjectTemplate>()
    val templateListSubject: Subject<List<ProjectTemplate>> =
        BehaviorSubject.create<List<ProjectTemplate>>()

    val menuTypeLiveData = MutableLiveData<EditorMenuType>()
    val tags = mutableListOf<String>()

    var mediaInfos: List<MediaPlayInfo>? = null

    private val disposables = CompositeDisposable()

    @Inject
    lateinit var templateRepository: TemplateRepository

    override fun onCleared() {
        super.onCleared()

        disposables.dispose()
    }

    fun addTag(tag: String) {
        tags.add(tag)
    }

    fun clearState() {
        mediaInfos = null
        tags.clear()
    }

    fun loadSticker(stickerId: Long) = Single.just(Sticker.EMPTY)

    @Inject
    fun release() {
    }

    fun setMenuType(menuType: EditorMenuType) {
        // postValue can be called from any thread; the value is set on the main thread, and if
        // several values are posted before that happens, only the last one is delivered.
        menuTypeLiveData.postValue(menuType)
    }

    fun selectTemplate(template: ProjectTemplate) {
        templateSubject.onNext(template)
    }
}
