/*
 * Renders a banner cell in the video list: bind hides every banner view, then shows only the one
 * that matches the item's view state and fills in its color and text where the state carries them.
 * A close-button tap calls the callback held in the bound state. Any tap on the cell's root is
 * pushed into closeSubject, which the adapter forwards onward. create inflates the layout without
 * attaching it and leaves attachment to the RecyclerView.
 */
package com.quavetia.stuckyi.presentation.loader

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import unnamed.VideoItemBannerBinding
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks

class BannerViewHolder(
    private val binding: VideoItemBannerBinding
) : BaseLoaderViewHolder(binding.root) {
    /**
     * This is a PublishSubject, so only subscribers present at the time of a tap receive it;
     * VideoItemAdapter subscribes in the same expression that calls create.
     */
    val closeSubject: Subject<Unit> = PublishSubject.create()
    init {
        binding.root.clicks().subscribe(closeSubject)
    }

    private fun invokeClick(
        state: VideoViewItem.ViewState.BannerState,
        view: View
    ) {
        state.bannerInfo.onClickClose.invoke()
    }

    private fun hideAllBanners() {
        binding.bannerWithCloseBtn.setGone()
        binding.templateBanner.setGone()
        binding.copyrightBanner.setGone()
        binding.cutoutGuideBanner1.setGone()
        binding.cutoutGuideBanner2.setGone()
    }

    fun bind(item: VideoViewItem) {
        // Hiding first keeps a recycled holder from still showing the banner of its previous item,
        // and with a null state every banner stays hidden.
        hideAllBanners()

        item.state?.let { s ->
            when (s) {
                is VideoViewItem.ViewState.BannerState -> {
                    binding.bannerWithCloseBtn.show()
                    binding.bannerWithCloseBtn.background = ColorDrawable(s.bannerInfo.bgColor)
                    binding.bannerWithCloseBtnText.text = s.bannerInfo.desc
                    // The listener is replaced on every banner bind, so it calls the onClickClose
                    // of the BannerState bound most recently.
                    binding.closeBtn.setOnClickListener {
                        invokeClick(s, it)
                    }
                }
                is VideoViewItem.ViewState.TextState -> {
                    binding.templateBanner.show()
                    binding.templateBannerText.text = s.text
                }
                is VideoViewItem.ViewState.IdleState -> {
                    binding.copyrightBanner.show()
                }
                is VideoViewItem.ViewState.HiddenState -> {
                    binding.cutoutGuideBanner1.show()
                }
                is VideoViewItem.ViewState.LoadingState -> {
                    binding.cutoutGuideBanner2.show()
                }
                is VideoViewItem.ViewState.EndedState -> {
                    hideAllBanners()
                }
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): BannerViewHolder {
            val binding = VideoItemBannerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return BannerViewHolder(binding)
        }
    }
}
