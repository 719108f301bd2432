/*
 * Renders one platform row showing a name, a saved-account count and an icon, and emits the row's
 * adapter position through countObservable when the row is clicked. bind reads the saved accounts
 * for the item's platform from EpidemicAccountPreferences and picks one of three styles. The row
 * is normal when no channel failed, marked as an error when a saved account matches a failed
 * channel's URL, and dimmed otherwise. The click stream is connected once in init, so it lasts as
 * long as the holder and reports whichever item is bound at click time.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences
import com.fendezo.vitacn.R
import unnamed.PlatformItemBinding
import io.reactivex.subjects.PublishSubject
import unnamed.StringUtils2
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks

class EpidemicPlatformViewHolder(
        private val binding: PlatformItemBinding
) : EpidemicItemViewHolder<EpidemicAccountItem.PlatformItem>(binding.root) {

    /**
     * A PublishSubject does not replay values, so only subscribers that are present when the click
     * happens receive the position.
     */
    private val countSubject: Subject<Int> = PublishSubject.create()
    val countObservable: Subject<Int>
        get() = countSubject

    init {
        countSubject.apply {
            binding.root.clicks()
                    .map {
                        // The position is read at click time, so it follows the holder's current
                        // binding. It can be RecyclerView.NO_POSITION (-1) while the holder is
                        // detached or a layout is pending.
                        bindingAdapterPosition
                    }
                    .subscribe(this)
        }
    }

    override fun bind(item: EpidemicAccountItem.PlatformItem, epidemicAccountPrefs: EpidemicAccountPreferences) {
        binding.nameText.text = binding.root.resources.getString(item.platform.nameRes)

        val accounts = epidemicAccountPrefs.getEpidemicAccounts(item.platform)
        val accountCount = accounts.size
        // With zero accounts, StringUtils2.sharedText is shown instead of a number; three accounts
        // show "3".
        binding.countText.text = if (0 < accountCount) "$accountCount" else StringUtils2.sharedText

        // True if any saved account matches the URL of one of the item's channels
        val hasError = accounts.any { channelUrl ->  item.failedChannels.any { it.url == channelUrl } }

        // Every branch resets the icon, colour and all four alphas, so a recycled holder does not
        // keep the previous item's style.
        if (item.failedChannels.isEmpty()) {
            binding.iconImage.setImageResource(item.platform.iconRes)
            binding.countText.setTextColor(WHITE_COLOR)
            binding.iconImage.alpha = 1f
            binding.nameText.alpha = 1f
            binding.countText.alpha = 1f
            binding.backgroundView.alpha = 1f
        } else if (hasError && accountCount >= 1) {
            binding.iconImage.setImageResource(R.drawable.btn_epidemic_error)
            binding.countText.setTextColor(ACCENT_COLOR)
            binding.iconImage.alpha = 1f
            binding.nameText.alpha = 1f
            binding.countText.alpha = 1f
            binding.backgroundView.alpha = 1f
        } else {
            binding.iconImage.setImageResource(item.platform.iconRes)
            binding.countText.setTextColor(WHITE_COLOR)
            binding.iconImage.alpha = 0.4f
            binding.nameText.alpha = 0.4f
            binding.countText.alpha = 0.4f
            binding.backgroundView.alpha = 0.32f
        }
    }

    companion object {
        private val WHITE_COLOR = Color.parseColor("#ffffff")
        private val ACCENT_COLOR = Color.parseColor("#ff1146")

        fun create(parent: ViewGroup): EpidemicPlatformViewHolder {
            val binding = PlatformItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return EpidemicPlatformViewHolder(binding)
        }
    }
}
