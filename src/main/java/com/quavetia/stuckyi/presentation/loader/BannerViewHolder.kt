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

class BannerViewHolder(
    private val binding: VideoItemBannerBinding
) : BaseLoaderViewHolder(binding.root) {
    val closeSubject: Subject<Unit> = PublishSubject.create()
    init {
        binding.root.clicks().c(closeSubject)
    }

    private fun invokeClick(
        state: VideoViewItem.ViewState.BannerState,
        view: View
    ) {
        state.bannerInfo.onClick.invoke()
    }

    private fun hideAllBanners() {
        binding.clBannerWithCloseBtn.setGone()
        binding.clTemplateBanner.setGone()
        binding.clCopyrightBanner.setGone()
        binding.clCutoutGuideBanner1.setGone()
        binding.tvCutoutGuideBanner2.setGone()
    }

    fun bind(item: VideoViewItem) {
        hideAllBanners()

        item.state?.let { s ->
            when (s) {
                is VideoViewItem.ViewState.BannerState -> {
                    binding.clBannerWithCloseBtn.show()
                    binding.clBannerWithCloseBtn.background = ColorDrawable(s.bannerInfo.color)
                    binding.bannerWithCloseBtnText.text = s.bannerInfo.title
                    binding.closeBtn.setOnClickListener {
                        invokeClick(s, it)
                    }
                }
                is VideoViewItem.ViewState.TextState -> {
                    binding.clTemplateBanner.show()
                    binding.templateBannerText.text = s.text
                }
                is VideoViewItem.ViewState.IdleState -> {
                    binding.clCopyrightBanner.show()
                }
                is VideoViewItem.ViewState.HiddenState -> {
                    binding.clCutoutGuideBanner1.show()
                }
                is VideoViewItem.ViewState.LoadingState -> {
                    binding.tvCutoutGuideBanner2.show()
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
