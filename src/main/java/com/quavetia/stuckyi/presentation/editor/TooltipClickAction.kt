/*
 * When invoked, posts work to the main thread that turns the splash tooltip's data into a scheme
 * link and records the popup as seen. It logs an analytics view event when the link targets a
 * category. It then shows a popup banner whose close and tap actions get that link, the mediator
 * and the state. The subscription is added to the fragment's disposables, and errors only print a
 * stack trace.
 */
package com.quavetia.stuckyi.presentation.editor

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDisplay
import unnamed.EventTracker
import unnamed.AnalyticsParam

class TooltipClickAction(
    private val fragment: MediaFragment,
    private val type: MediaToolTipMediator.ToolTipState,
    private val mediator: MediaToolTipMediator,
) : () -> Unit {
    override fun invoke() {
        launchPopup()
    }

    private fun launchPopup() {
        val disposable = Maybe.just(Unit).observeOn(AndroidSchedulers.mainThread()).subscribe({
            val viewModel = fragment.splashPopupViewModel
            // type must be a SplashState here, or the cast throws.
            val schemeLink = (type as MediaToolTipMediator.ToolTipState.SplashState).let { state ->
                viewModel.toSchemeLink(state.data).also { link ->
                    fragment.splashPopupViewModel.recordPopupSeen(state.data)

                    // A null link, or an action that is not a CategoryTarget, skips the analytics
                    // event.
                    if (link?.action is CategoryTarget) {
                        fragment.analyticsLogger.logEvent(
                            EventTracker.EventType.PROJECT_MAIN_EDIT_POPUP_VIEW,
                            AnalyticsParam(itemId = state.data.id)
                        )
                    }
                }
            }
            fragment.popupBannerProvider.create(fragment.childFragmentManager).show {
                // This preference value is passed to the banner as its cdnPrefix.
                val popupTitle: String = fragment.apiPrefs.noticeCdnPrefix().get()
                val splashData = (type as MediaToolTipMediator.ToolTipState.SplashState).data

                val closeAction = fragment.TooltipClosed(schemeLink, mediator, type)

                val tapAction = fragment.TooltipTapped(schemeLink, mediator, type)

                it.setData(
                    PopupBannerDisplay(
                        cdnPrefix = popupTitle,
                        splash = splashData,
                        onClose = closeAction,
                        onClickUse = tapAction
                    )
                )
            }
        }, Throwable::printStackTrace)
        disposable.addTo(fragment.disposables)

    }
}
