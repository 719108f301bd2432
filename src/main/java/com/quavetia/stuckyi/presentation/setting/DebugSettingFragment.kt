/*
 * Shows a debug settings screen whose only wired control is a close button. newInstance stores the
 * fromMedia flag in the fragment's arguments. onViewCreated handles the first click on the close
 * button and keeps that subscription in a CompositeDisposable. onDestroy disposes it and dismisses
 * any dialog held in the dialog field. Closing pops the parent fragment manager's back stack when
 * the fragment is nested in another fragment, and otherwise finishes the host activity.
 */
package com.quavetia.stuckyi.presentation.setting

import android.app.Dialog
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import kotlin.Unit
import unnamed.AudioRepository
import unnamed.BannerRepository
import unnamed.BasicInfoRepository
import unnamed.ExpressionPackManager
import unnamed.FilterRepository
import unnamed.NoticeSplashManager
import unnamed.StickerRepository
import unnamed.StoreFavoriteManager
import unnamed.StoreRepository
import unnamed.TemplateRepository
import unnamed.VoiceChangeRepository
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks

class DebugSettingFragment : DaggerFragment() {

    /**
     * DaggerFragment injects in onAttach, so these lateinit fields can be read from onCreateView
     * onward. Reading one before attach throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var localSettingsStore: DebugSettings

    @Inject
    lateinit var localRepository: ApiPrefs

    @Inject
    lateinit var localDataSource: CommonPrefs

    @Inject
    lateinit var configRepository: StickerRepository

    @Inject
    lateinit var preferenceStore: FilterRepository

    @Inject
    lateinit var featureToggles: ExpressionPackManager

    @Inject
    lateinit var sessionManager: BannerRepository

    @Inject
    lateinit var networkConfig: NoticeSplashManager

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var debugLogger: TemplateRepository

    @Inject
    lateinit var eventTracker: StoreFavoriteManager

    @Inject
    lateinit var storeRepository: StoreRepository

    @Inject
    lateinit var appSettings: BasicInfoRepository

    @Inject
    lateinit var voiceChangeRepository: VoiceChangeRepository

    @Inject
    lateinit var localPushScheduler: LocalPushScheduler

    @Inject
    lateinit var mediaLogger: FileCachePaths

    private var dialog: Dialog? = null
    /**
     * Lives as long as the fragment instance and is disposed only in onDestroy. A subscription
     * added each time a view is created stays here until then.
     */
    private val disposables = CompositeDisposable()

    companion object {

        val TAG: String = DebugSettingFragment::class.java.simpleName
        private const val FROM_MEDIA = "fromMedia"

        // The flag goes into arguments rather than a field, because the framework restores
        // arguments when it rebuilds the fragment with the no-arg constructor.
        fun newInstance(fromMedia: Boolean): DebugSettingFragment {
            val fragment = DebugSettingFragment()
            fragment.arguments = Bundle().also {
                it.putBoolean(FROM_MEDIA, fromMedia)
            }

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the view itself. The
        // container only supplies layout params.
        return inflater.inflate(R.layout.fragment_debug_setting, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        dialog?.dismiss()
        disposables.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // take(1) handles only the first tap and then completes the stream. A second quick tap
        // therefore cannot pop or finish a second time.
        val disposable = requireView().findViewById<ImageButton>(ViewIds.close).clicks()
            .take(1L)
            .subscribe({ onCloseClicked(it) }, { logError(it) })
        disposable.addTo(disposables)
    }

    private fun onCloseClicked(unit: Unit) {
        // A non-null parentFragment means this is a child fragment, so parentFragmentManager is
        // the parent's child manager, and the pop happens there.
        if (parentFragment != null) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Errors are only printed. After onError the click stream is finished, so later taps do
     * nothing.
     */
    private fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
