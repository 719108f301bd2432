/*
 * Shows one text notice banner as a pager page, picked by index from the list held in the shared
 * BannerViewModel. The index comes from saved state, else from the arguments set in newInstance. A
 * click on the page sends the banner's scheme URI to the scheme router, then logs an analytics
 * event. The result launcher given to newInstance lives in a field, so a re-created page borrows
 * it from its parent ProjectFragment. Click subscriptions follow the view lifecycle: they are
 * cleared when the view is destroyed and disposed with the fragment.
 */
package com.quavetia.stuckyi.presentation.project

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.quavetia.stuckyi.data.local.model.Banner
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.EventTracker
import unnamed.AnalyticsParam
import unnamed.BindingFragment
import unnamed.FragmentBannerPageBinding
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks

class BannerPageFragment : BindingFragment<FragmentBannerPageBinding>(FragmentBannerPageBinding::inflate) {
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var bannerViewModel: BannerViewModel

    private var bannerIndex = 0
    private val disposables = CompositeDisposable()

    override
/**
 * Subscriptions added in onViewCreated are cleared in onDestroyView; the container is disposed here.
 */
fun onDestroy() {
        super.onDestroy()
        // Adding to a disposed CompositeDisposable disposes the new item at once, so this must
        // stay the last step of the fragment's life.
        disposables.dispose()
    }

    override
/**
 * The index is nested in its own bundle under a separate key but read back with the same inner key
 * as the arguments, so restore code can treat both bundles alike.
 */
fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(
            SAVED_INSTANCE_BANNER_LIST_BUNDLE,
            Bundle().apply { putInt(ARGUMENT_BANNER_LIST_INDEX, bannerIndex) },
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // A page re-created by the system has no launcher from newInstance. If the parent is not a
        // ProjectFragment it stays null, and null is what handleScheme then receives.
        if (resultLauncher == null) resultLauncher = (parentFragment as? ProjectFragment)?.resultLauncher

        (savedInstanceState?.getBundle(SAVED_INSTANCE_BANNER_LIST_BUNDLE) ?: arguments)?.run {
            // Saved state wins over arguments. getInt gives 0 when the key is absent.
            bannerIndex = getInt(ARGUMENT_BANNER_LIST_INDEX)
        } ?: kotlin.run {
            // Reached only when there is neither saved state nor arguments.
            bannerIndex = 0
        }

        // A null list or an out-of-range index leaves the page blank and unclickable; with three
        // banners, index 3 is skipped.
        bannerViewModel.projectTextBannerList?.let { list ->
            if (bannerIndex >= 0 &&
                list.size > bannerIndex
            ) {
                list[bannerIndex].let { banner ->
                    if (banner == Banner.EMPTY) {
                        // The EMPTY placeholder sets neither text nor a click handler.
                        return
                    }
                    binding.textDescription.text = banner.desc ?: ""
                    with(binding) {
                        // throttleFirst passes only the first click in each 500 ms window: taps at
                        // 0, 200 and 600 ms are handled at 0 and 600.
                        root.clicks()
                            .throttleFirst(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                           // A banner without a URI neither dispatches nor logs.
                                           val uri = banner.schemeUri() ?: return@subscribe

                                           schemeDispatcher.handleScheme(
                                               requireActivity(),
                                               SchemeHandler(
                                                   uri = uri,
                                                   from = "textNoticeBanner",
                                               ),
                                               resultLauncher,
                                           )

                                           // Logged only after the scheme has been handed to the
                                           // router.
                                           analyticsExecutor.logEvent(
                                               EventTracker.EventType.HOME_TEXT_NOTICE_BANNER,
                                               AnalyticsParam(itemId = banner.id),
                                           )
                                       }, Throwable::printStackTrace)
                            .addTo(disposables)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the container usable for the subscription added when the
        // view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARGUMENT_BANNER_LIST_INDEX = "bannerIndex"
        private const val SAVED_INSTANCE_BANNER_LIST_BUNDLE = "banner_list_bundle"

        /**
         * The index goes into the arguments so it survives re-creation. The launcher does not
         * survive.
         */
        fun newInstance(
            index: Int,
            resultLauncher: ActivityResultLauncher<Intent>
        ): BannerPageFragment =
            BannerPageFragment().apply {
                arguments = Bundle().apply { putInt(ARGUMENT_BANNER_LIST_INDEX, index) }
                // The launcher is kept in a field rather than in the arguments bundle; a page the
                // pager re-creates takes its parent's in onViewCreated.
                this.resultLauncher = resultLauncher
            }
    }

    private var resultLauncher: ActivityResultLauncher<Intent>? = null
}
