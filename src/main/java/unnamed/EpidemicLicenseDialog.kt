/*
 * Shows a pre-export popup whose wording and buttons depend on whether the supplied Params hold
 * any channels. Each of the four clickable views accepts one click and reports a numeric action to
 * ActivityViewModel. It then dismisses, moves the editor to ProjectPhase.ENCODING, reports failed
 * channels, or asks validateLicense to check the channels against the recording ids. That result
 * is reduced to the channels whose status is ERROR: no such channels lets encoding start, and any
 * are passed to reportFailedChannels. Params must be set through setParams before the view is
 * created, and all subscriptions are disposed in onDestroyView.
 */
package unnamed

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResult
import com.quavetia.stuckyi.data.api.model.epidemic.Status
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.fendezo.vitacn.R
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import javax.inject.Inject

class EpidemicLicenseDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): EpidemicLicenseDialog {
            return EpidemicLicenseDialog().apply {
                // The no-title style makes the dialog show only the inflated layout, using the
                // popup style resource.
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupBannerDialogStyle)
            }
        }
    }

    /**
     * channels decides which text variant is shown and whether a license check runs. The request
     * is skipped when channels is null or recordingIds is empty.
     */
    data class Params(
        val channels: Set<EpidemicChannel>?,
        val recordingIds: List<String>
    )

    /**
     * binding is non-null only between onCreateView and onDestroyView. getBinding throws outside
     * that window, which is why setLoading checks this field first.
     */
    private var binding: EpidemicLicenseBinding? = null
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var epidemicLicensePopupExportViewModel: ActivityViewModel

    // For binding lifecycle
    private val disposables = CompositeDisposable()

    // Internal parameters
    private var params: Params? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Touches outside the dialog do not dismiss it, so the user normally leaves through
            // one of the handled buttons.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return EpidemicLicenseBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
        // Disposing cancels a license request that is still in flight, so its callbacks do not run
        // against a destroyed view.
        disposables.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // take(1) makes each view react only to its first click, so a double tap cannot report an
        // action or start a request twice.
        getBinding().check.clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCheckClicked, Throwable::printStackTrace).addTo(disposables)

        getBinding().inputLayout.clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInputLayoutClicked, Throwable::printStackTrace).addTo(disposables)

        getBinding().personalUseLayout.clicks()
            .take(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onPersonalUseClicked, Throwable::printStackTrace).addTo(disposables)

        getBinding().close.clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCloseClicked, Throwable::printStackTrace).addTo(disposables)

        // With channels, the second text set is used and the check link shows the channel count;
        // for example, three channels format the count as 3. Without channels, the first text set
        // is used and the check link is hidden.
        if (params?.channels?.isNotEmpty() == true) {
            getBinding().description.text = resources.getString(R.string.export_epidemic_popup_2_desc)

            getBinding().check.run {
                val text = String.format(
                    resources.getString(R.string.export_epidemic_popup_2_check_btn),
                    params?.channels?.size ?: 0
                )
                this.text = SpannableString(text).apply {
                    // Underlines the whole formatted text, from index 0 to its length.
                    setSpan(UnderlineSpan(), 0, this.length, 0)
                }

                show()
            }

            getBinding().actionButton.text = resources.getString(R.string.export_epidemic_popup_2_upload_btn)
        } else {
            getBinding().description.text = resources.getString(R.string.export_epidemic_popup_1_desc)
            getBinding().check.setGone()

            getBinding().actionButton.text = resources.getString(R.string.export_epidemic_popup_1_account_btn)
        }
    }

    private fun onCheckClicked(unit: Unit) {
        // The action codes used here are 3 for the check link, 2 for the input area with channels,
        // 1 for personal use and 0 for close.
        epidemicLicensePopupExportViewModel.onPopupAction(3)

        // An empty list is reported as the failed channels.
        mediaViewModel.reportFailedChannels(listOf())
        dismissAllowingStateLoss()
    }

    private fun onInputLayoutClicked(unit: Unit) {
        // Without channels, the input area reports no failures and no action code, then closes.
        // With channels, it starts the license check and keeps the dialog open until the result
        // arrives.
        if (params?.channels?.isNotEmpty() == true) {
            epidemicLicensePopupExportViewModel.onPopupAction(2)

            requestEpidemicLicense()
        } else {
            mediaViewModel.reportFailedChannels(listOf())
            epidemicLicensePopupExportViewModel.onChannelsReported()

            dismissAllowingStateLoss()
        }
    }

    private fun onPersonalUseClicked(unit: Unit) {
        epidemicLicensePopupExportViewModel.onPopupAction(1)

        // Personal use skips the license check and moves straight to encoding.
        mediaViewModel.setPhase(ProjectPhase.ENCODING)

        dismissAllowingStateLoss()
    }

    private fun onCloseClicked(unit: Unit) {
        epidemicLicensePopupExportViewModel.onPopupAction(0)

        dismissAllowingStateLoss()
    }

    private fun setLoading(value: Boolean) {
        // setLoading is called from Rx callbacks, which may run after the view is gone.
        if (binding == null) return

        // This branch assumes loadingIcon's background is an AnimationDrawable; any other drawable
        // makes the cast throw.
        if (value) {
            with(getBinding()) {
                loadingLayout.show()
            }

            (getBinding().loadingIcon.background as AnimationDrawable).start()
        } else {
            with(getBinding()) {
                loadingLayout.setGone()
            }

            (getBinding().loadingIcon.background as AnimationDrawable).stop()
        }
    }

    private fun requestEpidemicLicense() {
        // When offline, no request is made: the dialog closes and encoding starts with the offline
        // message resource passed along.
        if (DeviceUtils.isOnline() == false) {
            dismissAllowingStateLoss()

            mediaViewModel.setPhase(ProjectPhase.ENCODING, msgResId = R.string.export_epidemic_popup_offline_desc)
            return
        }

        // Returns without making a request or dismissing when params, recording ids or channels
        // are missing.
        if (params == null || params!!.recordingIds.isEmpty() || params!!.channels == null) return

        // observeOn moves the steps after it onto the main thread. doOnSubscribe shows the loader,
        // map keeps only the failing channels, and doOnSuccess handles them, which is why
        // subscribe's success callback is empty.
        epidemicLicensePopupExportViewModel.validateLicense(params!!.channels!!.toList(), params!!.recordingIds)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onLicenseRequestStarted)
                .map(this::extractChannels)
                .doOnSuccess(consumeLicenseItems())
                .subscribe(
                    // the result is already handled before subscribing
                    { },
                    onLicenseError()
                ).addTo(disposables)
    }

    private fun extractChannels(result: EpidemicLicenseResult): List<EpidemicChannel> {
        // A result with null validationResults maps to an empty list, which consumeLicenseItems
        // treats as every channel passing. For example, A OK, B ERROR and C ERROR with a null
        // channel yield [B].
        val items = result.validationResults ?: return listOf()

        return items.filter { it.status == Status.ERROR }
            .mapNotNull { it.channel }
    }

    private fun onLicenseRequestStarted(disposable: Disposable) {
        setLoading(true)
    }

    private fun consumeLicenseItems(): Consumer<List<EpidemicChannel>> {
        return Consumer {
            setLoading(false)

            // An empty list means no channel failed, so encoding starts. Otherwise the failures go
            // to the editor and ActivityViewModel is told they were reported.
            if (it.isEmpty()) {
                mediaViewModel.setPhase(ProjectPhase.ENCODING)
            } else {
                mediaViewModel.reportFailedChannels(it)
                epidemicLicensePopupExportViewModel.onChannelsReported()
            }

            dismissAllowingStateLoss()
        }
    }

    private fun onLicenseError(): Consumer<Throwable> {
        return Consumer {
            // Any error ends like the offline case: the loader is hidden, the dialog closes and
            // encoding starts with the offline message resource.
            it.printStackTrace()
            setLoading(false)

            dismissAllowingStateLoss()

            mediaViewModel.setPhase(ProjectPhase.ENCODING, msgResId = R.string.export_epidemic_popup_offline_desc)
        }
    }
    /**
     * Uses a non-null assertion, so it throws when called while binding is null.
     */
    private fun getBinding() = binding!!

    /**
     * Params are held only in this field, not in fragment arguments. A dialog recreated by the
     * system therefore starts with null params and shows the no-channel variant.
     */
    fun setParams(params: Params) {
        this.params = params
    }
}
