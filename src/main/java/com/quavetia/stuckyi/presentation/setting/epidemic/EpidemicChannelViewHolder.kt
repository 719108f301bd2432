/*
 * Renders one channel row: a title, a multi-line URL field, a delete button, a warning text and an
 * underline. Delete taps emit the holder's bindingAdapterPosition through deleteClicks, and the
 * field gaining focus emits it through urlChanges. bind fills the text, hint and warning wording,
 * then shows the error state when the row's url equals a url in failedChannels. Editing the field
 * clears a visible error and shows the delete button only while the text is not blank.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.graphics.Color
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import unnamed.ItemEpidemicChannelBinding
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 전염병 관리 RecyclerView의 ViewHolder
 */

class EpidemicChannelViewHolder(val binding: ItemEpidemicChannelBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Emitted values are adapter positions read at event time. They can be
     * RecyclerView.NO_POSITION when the holder is not bound to a position.
     */
    val deleteClicks: Subject<Int> = PublishSubject.create()
    val urlChanges: Subject<Int> = PublishSubject.create()

    companion object {
        private val ACTIVE_TEXT_COLOR = Color.parseColor("#ffffff")
        // This is white with 0x99 alpha, a dimmed white for the field when it is not focused.
        private val INACTIVE_TEXT_COLOR = Color.parseColor("#99ffffff")

        private val ERROR_COLOR = Color.parseColor("#ff1146")
        private val NORMAL_COLOR = Color.parseColor("#ffffff")

        fun create(parent: ViewGroup): EpidemicChannelViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemEpidemicChannelBinding.inflate(inflater, parent, false)

            return EpidemicChannelViewHolder(binding)
        }
    }

    /**
     * Listeners are attached once per holder here rather than in bind, so recycling a holder does
     * not stack extra listeners.
     */
    init {
        binding.delete.clicks()
            .map(::onDeleteClicked)
            .subscribe(deleteClicks)

        binding.input.apply {
            // 긴 URL 이 여러 줄로 표시되도록 설정
            setHorizontallyScrolling(false)
            // With horizontal scrolling off and no line cap, the text wraps onto as many lines as
            // it needs.
            maxLines = Integer.MAX_VALUE

            setOnFocusChangeListener(::onUrlFocusChanged)

            // This also runs for setText in bind, so binding a row clears a leftover warning and
            // sets the delete button's visibility before bind decides the error state.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // 에러를 초기화
                    if (binding.warningMsg.visibility == View.VISIBLE) {
                        binding.warningMsg.setGone()
                        binding.underline.setBackgroundColor(NORMAL_COLOR)
                    }

                    // Blank includes whitespace-only text. setInvisible keeps the button's layout
                    // space, so the field does not shift.
                    if (s.isNullOrBlank()) {
                        binding.delete.setInvisible()
                    } else {
                        binding.delete.show()
                    }
                }
            })
        }
    }

    /**
     * The position is read at click time, not at bind time, so it stays correct after items move.
     */
    private fun onDeleteClicked(unit: Unit) = bindingAdapterPosition

    private fun onUrlFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            urlChanges.onNext(bindingAdapterPosition)
        } else {
            // The listener is only attached to binding.input, so the EditText cast holds.
            KeyboardUtils.hideKeyboard(view as EditText)
        }

        (view as EditText).setTextColor(if (hasFocus) ACTIVE_TEXT_COLOR else INACTIVE_TEXT_COLOR)
        // Focus gives a full-opacity underline, and losing focus gives 0.2. bind resets it to 1 or
        // 0.2 depending on the error state.
        binding.underline.alpha = if (hasFocus) 1f else 0.2f
    }

    fun bind(channel: EpidemicChannel, position: Int, failedChannels: List<EpidemicChannel>) {
        // With a null platform the format is "%s", giving the 1-based index; for example, position
        // 2 shows "3". Otherwise the platform's indexNameRes string plus a trailing space is the
        // format, and position + 1 fills any specifier in it.
        binding.title.text = String.format(
            channel.platform
                ?.let {
                    "${itemView.resources.getString(it.indexNameRes)} "
                }
                ?: "%s",
            position + 1)

        // setText triggers afterTextChanged, so delete visibility follows the bound url.
        binding.input.apply {
            setText(channel.url)
            hint = channel.platform?.urlHint ?: ""
        }
        binding.warningMsg.apply {
            text = if (channel.platform == EpidemicChannel.Platform.YOUTUBE) {
                itemView.resources.getString(R.string.epidemic_account_input_2_youtube_desc)
            } else {
                itemView.resources.getString(R.string.epidemic_account_input_2_desc)
            }
        }

        // 에러 표시
        failedChannels.firstOrNull { it.url == channel.url }?.let {
            // Reached when any failed channel's url equals this row's url. Several rows with the
            // same url all show the error.
            binding.warningMsg.show()
            binding.underline.setBackgroundColor(ERROR_COLOR)
            binding.underline.alpha = 1f
        } ?: run {
            // Reset on every bind, because a recycled holder may still show the error state of the
            // row it displayed before.
            binding.warningMsg.setGone()
            binding.underline.setBackgroundColor(NORMAL_COLOR)
            binding.underline.alpha = 0.2f
        }
    }
}
