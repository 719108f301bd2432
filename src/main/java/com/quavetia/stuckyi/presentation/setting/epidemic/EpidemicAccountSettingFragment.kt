/*
 * Screen that lists, per platform, the saved channels whose Epidemic license check failed, and can
 * start a video export. Failed channels come from the arguments or from a validation result and
 * are kept in failedChannels. Each change rebuilds the rows: a message row, then one row per
 * platform in enum order. It also refreshes the export button. Tapping a platform row opens
 * EpidemicAccountListFragment in a child area, and updateAccounts applies edited URLs and pops
 * that child. All Rx subscriptions go into disposables, which are cleared with the binding in
 * onDestroyView.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.graphics.Color
import com.quavetia.stuckyi.extension.show
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResult
import com.quavetia.stuckyi.data.api.model.epidemic.Status
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.BackPressHandler
import unnamed.DeviceUtils
import io.reactivex.disposables.Disposable
import unnamed.EpidemicAccountSettingBinding
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class EpidemicAccountSettingFragment : DaggerFragment(), BackPressHandler {

    @Inject
    lateinit var epidemicAccountSettingViewModel: EpidemicViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var epidemicAccountPrefs: EpidemicAccountPreferences

    @Inject
    lateinit var glideManager: RequestManager

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private var binding: EpidemicAccountSettingBinding? = null
    /**
     * Cleared rather than disposed, so the same container takes new subscriptions when the view is
     * recreated.
     */
    private val disposables = CompositeDisposable()
    private var adapter: EpidemicAccountAdapter? = null
    /**
     * Channels whose last validation had ERROR status. They drive the rows, the export button and
     * the channels handed to the list fragment.
     */
    private val failedChannels = mutableListOf<EpidemicChannel>()
    /**
     * Set by setOnCloseListener. It runs on the close button, on a fully valid export, and on the
     * offline and error paths.
     */
    private var onCloseAction: (() -> Unit)? = null

    private fun onCloseClicked(@Suppress("UNUSED_PARAMETER") unit: Unit) {
        onCloseAction?.invoke()
    }

    /**
     * The items snapshot may be older than the adapter's list. Only the row's platform is read,
     * and failures are recomputed from the current failedChannels. Every rebuilt list has the same
     * layout, so positions still match. For example, position 0 is the message row and is ignored,
     * and position 1 is the first Platform value.
     */
    private fun onItemClicked(items: List<EpidemicAccountItem>, position: Int) {
        val item = items[position]
        if (item !is EpidemicAccountItem.PlatformItem) {
            return
        }
        val effectedChannels = failedChannels.filter { it.platform == item.platform }
        openInputFragment(item, effectedChannels)
    }

    /**
     * Only EPIDEMIC audio trims with a non-null recording id count. With none, nothing is
     * requested and the screen stays open.
     */
    private fun onExportClicked(@Suppress("UNUSED_PARAMETER") unit: Unit) {
        epidemicAccountSettingViewModel.logExportVideo()
        val epidemicSoundIds = mediaViewModel.audioTrims
            .filter { it.source.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC }
            .mapNotNull { it.source.epidemicRecordingId }
        if (epidemicSoundIds.isEmpty()) {
            return
        }
        // Every saved URL of every platform is checked. A set sends pairs that are equal under
        // EpidemicChannel.equals only once.
        val validationTargets = mutableSetOf<EpidemicChannel>()
        EpidemicChannel.Platform.values().forEach { platform ->
            epidemicAccountSettingViewModel.getAccounts(platform)
                .forEach { url -> validationTargets.add(EpidemicChannel(url, platform)) }
        }
        exportChannels(validationTargets.toList(), epidemicSoundIds)
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun exportChannels(channels: List<EpidemicChannel>, epidemicIds: List<String>) {
        // Offline means close first, then move the project to ENCODING with the offline message,
        // the same as the error path.
        if (!DeviceUtils.isNetworkAvailable()) {
            onCloseAction?.invoke()
            mediaViewModel.setPhase(ProjectPhase.ENCODING, msgResId = R.string.export_epidemic_popup_offline_desc)
            return
        }

        // firstOrError takes the first emission, and a stream that completes empty becomes an
        // error handled by onExportError. doOnSubscribe shows the loading view, and doOnSuccess
        // does all result handling, so the success consumer has nothing left to do.
        epidemicAccountSettingViewModel.requestLicenses(channels, epidemicIds).firstOrError()
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(::onExportStarted)
            .map(::toFailedChannels).doOnSuccess(::onValidationResult).subscribe(::onEmptyAction, ::onExportError)
            .addTo(disposables)
    }

    private fun onExportStarted(@Suppress("UNUSED_PARAMETER") disposable: Disposable) {
        setLoadingVisible(true)
    }

    private fun toFailedChannels(result: EpidemicLicenseResult): List<EpidemicChannel> {
        // Keeps ERROR entries that have a channel. For example, [OK a, ERROR b, ERROR with no
        // channel] gives [b]. Null validationResults give an empty list, which counts as all
        // valid.
        return result.validationResults?.filter { it.status == Status.ERROR }?.mapNotNull { it.channel } ?: listOf()
    }

    private fun onValidationResult(result: List<EpidemicChannel>) {
        setLoadingVisible(false)
        // Empty means every channel passed, so encoding starts and the screen closes.
        if (result.isEmpty()) {
            mediaViewModel.setPhase(ProjectPhase.ENCODING)
            onCloseAction?.invoke()
            return
        }
        // Otherwise the previous failures are replaced, not merged, before the rows are rebuilt.
        failedChannels.clear()
        failedChannels.addAll(result)
        val items = mutableListOf<EpidemicAccountItem>()
        items.add(EpidemicAccountItem.MessageItem(hasFailure = failedChannels.isNotEmpty()))
        EpidemicChannel.Platform.values().forEach {
            items.add(EpidemicAccountItem.PlatformItem(it, failedChannels.filter { item -> item.platform == it }))
        }
        adapter?.items = items
        updateExportButton(failedChannels.size, epidemicAccountSettingViewModel.getCount())
    }

    private fun onEmptyAction(channels: List<EpidemicChannel>) {

    }

    /**
     * Any failure, including an empty stream, is reported with the offline message after hiding
     * the loader and closing.
     */
    private fun onExportError(throwable: Throwable) {
        throwable.printStackTrace()
        setLoadingVisible(false)
        onCloseAction?.invoke()
        mediaViewModel.setPhase(ProjectPhase.ENCODING, msgResId = R.string.export_epidemic_popup_offline_desc)
    }

    private fun updateExportButton(totalFailCount: Int, totalCount: Int) {
        // Enabled only with no failures and a positive count. For example, (0, 3) enables it,
        // while (0, 0) and (1, 3) disable it.
        if (totalFailCount == 0 && totalCount > 0) {
            getBinding().exportLayout.isClickable = true
            getBinding().exportLayout.setClippedBackgroundColor(Color.parseColor("#4f00ff"))
            getBinding().exportText.setTextColor(Color.parseColor("#ffffff"))
        } else {
            getBinding().exportLayout.isClickable = false
            getBinding().exportLayout.setClippedBackgroundColor(Color.parseColor("#222222"))
            getBinding().exportText.setTextColor(Color.parseColor("#33ffffff"))
        }
        getBinding().exportLayout.invalidate()
    }

    private fun openInputFragment(item: EpidemicAccountItem.PlatformItem, channels: List<EpidemicChannel>) {
        // Keeps at most one input child: an existing one is popped before the new one is added.
        if (childFragmentManager.findFragmentByTag("EpidemicAccountInputFragment") != null) {
            childFragmentManager.popBackStackImmediate()
        }
        getBinding().inputFragmentArea.show()
        childFragmentManager.beginTransaction().apply {
            // The animations apply in order to enter, exit, pop enter and pop exit.
            setCustomAnimations(
                R.anim.slide_from_right_200,
                R.anim.slide_to_right_200,
                R.anim.slide_from_right_200,
                R.anim.slide_to_right_200
            )
            add(
                R.id.input_fragment_area,
                EpidemicAccountListFragment.newInstance(item.platform, ArrayList(channels)),
                "EpidemicAccountInputFragment"
            )
            // Back-stack entry that popBackStack in updateAccounts and the count in onBackPressed
            // depend on.
            addToBackStack("EpidemicAccountInputFragment")
        }.commit()
    }

    private fun setLoadingVisible(isVisible: Boolean) {
        // Does nothing once the view is gone.
        binding?.apply {
            if (isVisible) {
                loadingLayout.show()
                (loadingView.background as AnimationDrawable).start()
            } else {
                loadingLayout.setInvisible()
                (loadingView.background as AnimationDrawable).stop()
            }
        }
    }

    private fun getBinding(): EpidemicAccountSettingBinding {
        return binding!!
    }

    /**
     * Ignored when the view is destroyed or the fragment is detached. After saving, only failures
     * whose URL is still saved under their platform are kept, so removing a URL clears its
     * failure, and new URLs are not failures until the next validation. For example, failed {A:x,
     * A:y} with A's saved URLs now {x, z} leaves {A:x}.
     */
    fun updateAccounts(accounts: Set<String>, platform: EpidemicChannel.Platform) {
        if (binding == null || isAdded.not()) {
            return
        }
        epidemicAccountSettingViewModel.saveAccounts(accounts, platform)
        val underChannels = mutableListOf<EpidemicChannel>()
        EpidemicChannel.Platform.values().forEach { platformValue ->
            val underChannelUrls = epidemicAccountSettingViewModel.getAccounts(platformValue)
            val failUnderChannels = mutableListOf<EpidemicChannel>()
            underChannelUrls.forEach { underChannelUrl ->
                val platformFailedChannels = failedChannels.filter { platformChannel -> platformChannel.platform == platformValue }
                val failedUrlChannels = platformFailedChannels.filter { platformUnderChannel -> underChannelUrl == platformUnderChannel.url }
                failUnderChannels.addAll(failedUrlChannels)
            }
            underChannels.addAll(failUnderChannels)
        }
        failedChannels.clear()
        failedChannels.addAll(underChannels)

        val items = mutableListOf<EpidemicAccountItem>()
        items.add(EpidemicAccountItem.MessageItem(hasFailure = failedChannels.isNotEmpty()))
        EpidemicChannel.Platform.values().forEach {
            items.add(EpidemicAccountItem.PlatformItem(it, failedChannels.filter { item -> item.platform == it }))
        }
        adapter?.items = items
        updateExportButton(failedChannels.size, epidemicAccountSettingViewModel.getCount())
        // Hides the child area and pops the input fragment that openInputFragment pushed.
        getBinding().inputFragmentArea.setInvisible()
        childFragmentManager.popBackStack()
    }

    fun setOnCloseListener(onCloseAction: (() -> Unit)?) {
        this.onCloseAction = onCloseAction
    }

    override fun onBackPressed(): Boolean {
        // Returns true when no child is on the back stack or the tagged child is not a
        // BackPressHandler. Otherwise it returns the child's answer.
        if (childFragmentManager.backStackEntryCount <= 0) {
            return true
        }
        val current = childFragmentManager.findFragmentByTag("EpidemicAccountInputFragment")
        return if (current != null && current is BackPressHandler) {
            current.onBackPressed()
        } else {
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, because the framework attaches the returned root.
        binding = EpidemicAccountSettingBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // Only EpidemicChannel elements of the stored list are kept.
            val channels = it.getSerializable(KEY_FAILED_CHANNELS)
            if (channels != null && channels is ArrayList<*>) {
                failedChannels.clear()
                failedChannels.addAll(channels.filterIsInstance<EpidemicChannel>())
            }
        }
        updateExportButton(failedChannels.size, epidemicAccountSettingViewModel.getCount())

        // take(1) handles only the first close click, then the subscription completes.
        getBinding().closeButton.clicks()
            .take(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onCloseClicked, Throwable::printStackTrace)
            .addTo(disposables)
        if (arguments?.getBoolean(KEY_IS_AVAILABLE_EXPORT) == true) {
            getBinding().exportLayout.show()
            getBinding().exportLayout.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onExportClicked, this::logError)
                .addTo(disposables)
        } else {
            getBinding().exportLayout.setInvisible()
        }
        // Reapplied after subscribing, because clicks() sets a click listener, which marks the
        // view clickable and would override an earlier disabled state.
        updateExportButton(failedChannels.size, epidemicAccountSettingViewModel.getCount())
        val items = mutableListOf<EpidemicAccountItem>()
        items.add(EpidemicAccountItem.MessageItem(hasFailure = failedChannels.isNotEmpty()))
        EpidemicChannel.Platform.values().forEach {
            items.add(EpidemicAccountItem.PlatformItem(it, failedChannels.filter { item -> item.platform == it }))
        }
        // The adapter field is not cleared in onDestroyView, so a recreated view reuses it. The
        // click subscription is added again because disposables were cleared.
        if (adapter == null) {
            adapter = EpidemicAccountAdapter(epidemicAccountPrefs)
        }
        getBinding().list.adapter = adapter
        getBinding().list.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter!!.items = items
        adapter!!.clickSubject
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onItemClicked(items, it) }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, not on view teardown. The view model is
        // activity-scoped and would otherwise outlive this screen.
        epidemicAccountSettingViewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding and subscriptions here stops callbacks from touching the old view.
        binding = null
        disposables.clear()
    }

    companion object {
        private const val KEY_FAILED_CHANNELS = "keyFailedChannels"
        private const val KEY_IS_AVAILABLE_EXPORT = "keyIsAvailableExport"

        fun newInstance(
            failedChannels: ArrayList<EpidemicChannel>,
            isExportAvailable: Boolean
        ): EpidemicAccountSettingFragment {
            val fragment = EpidemicAccountSettingFragment()
            val args = Bundle()
            // Stored as Serializable, which is why an ArrayList is required. onViewCreated reads
            // it back.
            args.putSerializable(KEY_FAILED_CHANNELS, failedChannels)
            // When false, the export button is hidden and never wired.
            args.putBoolean(KEY_IS_AVAILABLE_EXPORT, isExportAvailable)
            fragment.arguments = args
            return fragment
        }
    }
}
