/*
 * Draws one voice with its thumbnail, name and selection mark, and emits this holder on every tap
 * for the adapter to collect.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import unnamed.VoiceItemBinding

class VoiceItemViewHolder(
    private val binding: VoiceItemBinding,
    private val requestManager: RequestManager
) : RecyclerView.ViewHolder(binding.root) {
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Taps are mapped to the holder itself so a subscriber can read which position was
        // clicked.
        binding.root.clicks()
            .map { this }
            .subscribe(clickSubject)
    }

    fun bind(data: VoiceItemViewData) {
        // Glide cancels any earlier load into this image view, so a recycled row does not show a
        // stale thumbnail.
        requestManager.load(data.thumbnail)
            .centerCrop()
            .into(binding.voiceThumbnail)

        binding.voiceName.text = data.name
        if(data.isSelected) {
            binding.ivSelect.show()
            binding.voiceName.alpha = 1f
        } else {
            // The mark is made invisible rather than gone, so it keeps its space and hiding it
            // does not change the row's layout.
            binding.ivSelect.setInvisible()
            binding.voiceName.alpha = 0.4f
        }
    }

    companion object {
        fun create(parent: ViewGroup, requestManager: RequestManager) = VoiceItemViewHolder(
            VoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            requestManager
        )
    }
}
