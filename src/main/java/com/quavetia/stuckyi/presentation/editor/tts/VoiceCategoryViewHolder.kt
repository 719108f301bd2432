/*
 * Renders one category tab and reports each tap as an emission of this holder, which the adapter
 * forwards into its own stream.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import unnamed.CategoryItemBinding

class VoiceCategoryViewHolder(
    private val binding: CategoryItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Each tap's Unit is mapped to the holder itself so subscribers can look up its current
        // adapter position.
        binding.root.clicks()
            .map { this }
            .subscribe(clickSubject)
    }

    /**
     * Selected tabs are fully opaque with the underline shown; other tabs are dimmed to 0.4 alpha
     * and the underline is removed from the layout.
     */
    fun bind(data: VoiceCategoryViewData) {
        binding.tabTitle.text = data.category?.name
        if(data.isSelected) {
            binding.tabTitle.alpha = 1f
            binding.underLine.show()
        } else {
            binding.tabTitle.alpha = 0.4f
            binding.underLine.setGone()
        }
    }

    companion object {
        fun create(parent: ViewGroup) = VoiceCategoryViewHolder(
            CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }
}
