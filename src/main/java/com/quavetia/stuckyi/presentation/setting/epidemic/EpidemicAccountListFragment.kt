/*
 * Edits the account names for one platform as a list of at most five text rows, and hands the
 * trimmed, non-blank names to the parent EpidemicAccountSettingFragment when the back button or a
 * back press leaves the screen. The adapter is built once, from the view model's stored accounts,
 * and is kept when the view is made again. Add and remove clicks rebuild its items from the text
 * currently shown in each bound row holder. One text subscription on the last row turns the add
 * button on and off. Rows whose url matches a failed channel from the arguments get full text
 * color, and the others are dimmed.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.BackPressHandler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import unnamed.DisposableUtils
import unnamed.EpidemicAccountInputBinding
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import unnamed.StringUtils2
import com.jakewharton.rxbinding3.view.clicks

class EpidemicAccountListFragment : DaggerFragment(), BackPressHandler {
    @Inject
    lateinit var viewModel: EpidemicAccountSettingViewModel

    private var _binding: EpidemicAccountInputBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Outlives the view, so rows typed before the view was destroyed come back with it.
     */
    private var listAdapter: EpidemicChannelAdapter? = null
    private var failedChannels: List<EpidemicChannel>? = null
    /**
     * At most one watcher lives at a time; watchLastItem replaces it and onDestroyView disposes
     * it.
     */
    private var textWatchDisposable: Disposable? = null
    private var platform: EpidemicChannel.Platform? = null

    private val disposables = CompositeDisposable()

    companion object {
        // The failed list is stored only when non-null, so onViewCreated then finds no such key
        // and leaves failedChannels null.
        fun newInstance(platform: EpidemicChannel.Platform, failedChannels: ArrayList<EpidemicChannel>?): EpidemicAccountListFragment {
            return EpidemicAccountListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("keyPlatformInfo", platform)
                    if (failedChannels != null) putSerializable("keyFailedChannels", failedChannels)
                }
            }
        }
    }

    /**
     * Names come from the live holders, not the adapter items, so a row without a bound holder
     * adds nothing. The set merges duplicates after trimming, e.g. " a" and "a " become one "a".
     */
    private fun submitInputNames(platform: EpidemicChannel.Platform) {
        // Sends nothing when the parent is some other fragment.
        val listener = (parentFragment as? EpidemicAccountSettingFragment) ?: return

        val namesSet = mutableSetOf<String>()

        listAdapter?.items?.forEachIndexed { index, _ ->
            val holder = binding.list.findViewHolderForAdapterPosition(index) as EpidemicChannelViewHolder?

            holder?.let {
                val name = it.binding.input.text.toString()
                if (name.isNotBlank()) {
                    namesSet.add(name.trim())
                }
            }
        }

        // When every row is blank, an empty set is still sent, with the platform.
        listener.updateAccounts(namesSet.takeIf { it.isNotEmpty() } ?: emptySet(), platform)
    }

    /**
     * The text color is the only visual cue; clickability alone decides whether clicks register.
     */
    private fun updateAddButton(enable: Boolean) {
        if (enable) {
            binding.add.isClickable = true
            binding.add.setTextColor(Color.parseColor("#ffffff"))
        } else {
            binding.add.isClickable = false
            binding.add.setTextColor(Color.parseColor("#66ffffff"))
        }
    }

    private fun setInputTextColor(position: Int, isCorrect: Boolean) {
        val holder = binding.list.findViewHolderForAdapterPosition(position) as EpidemicChannelViewHolder?
        holder?.let { channelHolder ->
            channelHolder.binding.input.setTextColor(
                Color.parseColor(if (isCorrect) "#ffffff" else "#99ffffff")
            )
        }
    }

    /**
     * Posted so the row exists after the adapter lays out its new items.
     */
    private fun focusInputAt(position: Int) {
        binding.list.post {
            val holder = binding.list.findViewHolderForAdapterPosition(position) as EpidemicChannelViewHolder?

            holder?.let {
                with (it) {
                    binding.input.requestFocus()
                    KeyboardUtils.showKeyboard(requireContext(), binding.input)
                }
            }
        }
    }

    /**
     * The old watcher is dropped first, and a new one is attached only to the real last row while
     * fewer than five rows exist, so at five the button stays as last set.
     */
    private fun watchLastItem(position: Int) {
        textWatchDisposable?.dispose()

        listAdapter?.let {
            if (position < 0) return@let
            if (position != it.itemCount - 1) return@let // 마지막 아이템이 아니면 패스
            if (it.itemCount == 5) return@let // MAX 상태면 버튼 PASS

            binding.list.post {
                val channelHolder = binding.list.findViewHolderForAdapterPosition(position) as EpidemicChannelViewHolder

                textWatchDisposable = channelHolder.binding.input.afterTextChangeEvents()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { event ->
                        // Disable the add button only while the last input is empty
                        updateAddButton(event.editable?.isEmpty() != true)
                    }
            }
        }
    }


    /**
     * Returning false lets the normal back handling go on after the names are submitted.
     */
    override fun onBackPressed(): Boolean {
        platform?.let { submitInputNames(it) }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EpidemicAccountInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions are dropped before the binding is cleared, so no callback reaches a null
        // binding.
        textWatchDisposable?.dispose()
        disposables.clear()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val targetPlatform = requireArguments().getSerializable("keyPlatformInfo") as EpidemicChannel.Platform
        this.platform = targetPlatform

        val failedChannelsValue = requireArguments().getSerializable("keyFailedChannels")
        // Only an ArrayList is read, and filterIsInstance drops any element that is not an
        // EpidemicChannel.
        if (failedChannelsValue is ArrayList<*>) {
            failedChannels = failedChannelsValue.filterIsInstance<EpidemicChannel>()
        }

        val onError = Consumer<Throwable> { it.printStackTrace() }

        // Runs only on the first view. The failed channels seed the adapter, then are replaced by
        // the stored accounts mapped to this platform.
        if (listAdapter == null) {
            listAdapter = EpidemicChannelAdapter(failedChannels?.toList() ?: emptyList())
            listAdapter?.items = viewModel.getEpidemicAccounts(targetPlatform).map { EpidemicChannel(it, targetPlatform) }
        }
        // A view made again (back from the back stack) takes the kept adapter and its rows.
        binding.list.adapter = listAdapter
        binding.list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Emits the adapter position of the row whose remove control was clicked.
        listAdapter?.removeClicks
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer<Int> { position ->
                val it = this.listAdapter!!

                // A single row is cleared in place rather than removed, so the list never goes
                // empty this way.
                if (it.itemCount == 1) {
                    val holder = binding.list.findViewHolderForAdapterPosition(position) as EpidemicChannelViewHolder

                    holder.let { channelHolder ->
                        channelHolder.binding.input.text.clear()
                    }
                } else {
                    val newItems = mutableListOf<EpidemicChannel>()

                    it.items?.forEachIndexed { index, _ ->
                        val holder = binding.list.findViewHolderForAdapterPosition(index) as EpidemicChannelViewHolder?

                        holder?.let { channelHolder ->
                            val name = channelHolder.binding.input.text.toString()
                            // Blank rows are dropped along with the removed one; e.g. rows "a",
                            // "", "b" with position 2 removed leave only "a".
                            if (index != position && name.isNotBlank()) {
                                newItems.add(EpidemicChannel(name.trim(), targetPlatform))
                            }
                        }
                    }

                    it.items = newItems
                    // Below five rows the button is turned on again, and the new last row gets the
                    // watcher.
                    updateAddButton(newItems.size < 5)
                    watchLastItem(it.itemCount - 1)
                }
            }, onError)?.also { DisposableUtils.addDisposable(it, disposables) }

        // Emits a position; every other row is dimmed while that row keeps its color.
        listAdapter?.let {
            it.urlChanges.observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Int> { pos ->
                    for (i in 0 until it.itemCount) {
                        if(i == pos) continue

                        setInputTextColor(i, false)
                    }
                }, onError)
                .also { disposable -> DisposableUtils.addDisposable(disposable, disposables) }
        }

        binding.title.text = resources.getString(targetPlatform.nameRes)

        // take(1) makes the back button submit at most once for this view.
        binding.back.clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Unit> { submitInputNames(targetPlatform) }, onError)
            .also { DisposableUtils.addDisposable(it, disposables) }

        // throttleFirst ignores further clicks for 500 ms, so a double tap adds one row.
        binding.add.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Unit> {
                listAdapter?.let {
                    val newItems = mutableListOf<EpidemicChannel>()

                    // Current text is saved into the new items, dropping blank rows, before the
                    // extra row is appended.
                    it.items?.forEachIndexed { index, _ ->
                        val holder = binding.list.findViewHolderForAdapterPosition(index) as EpidemicChannelViewHolder?

                        holder?.let { channelHolder ->
                            val name = channelHolder.binding.input.text.toString()

                            if (name.isNotBlank()) {
                                newItems.add(EpidemicChannel(name.trim(), targetPlatform))
                            }
                        }
                    }

                    // The new row starts with StringUtils2.sharedText as its content.
                    val text = StringUtils2.sharedText
                    newItems.add(EpidemicChannel(text, targetPlatform))

                    it.items = newItems
                    updateAddButton(newItems.size < 5)
                    // Focus and the watcher both target the appended row, now the last one.
                    focusInputAt(it.itemCount - 1)
                    watchLastItem(it.itemCount - 1)
                }
            }, onError)
            .also { DisposableUtils.addDisposable(it, disposables) }

        // The first state: the button is on below five rows, and an empty list gets one seeded row
        // with focus.
        listAdapter?.let {
            updateAddButton(it.itemCount < 5)
            if (it.itemCount == 0) {
                val newItems = mutableListOf<EpidemicChannel>()

                val text = StringUtils2.sharedText
                newItems.add(EpidemicChannel(text, targetPlatform))

                it.items = newItems
                focusInputAt(0)
                watchLastItem(0)
            }
        }

        // Posted so holders are bound before their colors are set.
        binding.list.post {
            listAdapter?.items?.forEachIndexed { index, value ->
                val item = failedChannels?.find { it.url == value.url }
                setInputTextColor(index, item != null)
            }
        }
    }
}
