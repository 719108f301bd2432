/*
 * Turns changes to MediaStore external audio into LiveData signals for an activity. It registers
 * itself with the content resolver on construction and unregisters when the activity's lifecycle
 * reaches ON_DESTROY.
 */
package com.quavetia.stuckyi.presentation.audio

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent
import unnamed.SingleLiveEvent

class AudioContentObserver(private val activity: FragmentActivity) : ContentObserver(Handler()), LifecycleObserver {
    private val changeSignal = SingleLiveEvent<Unit>()
    val changes: LiveData<Unit> = changeSignal

    init {
        activity.lifecycle.addObserver(this)
        // true also reports changes to URIs below the audio collection, such as individual tracks.
        activity.contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, this)
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // postValue lets the signal be sent from any thread.
        changeSignal.postValue(Unit)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activity.contentResolver.unregisterContentObserver(this)
    }
}
