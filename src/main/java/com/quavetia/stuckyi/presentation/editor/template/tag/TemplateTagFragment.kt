package com.quavetia.stuckyi.presentation.editor.template.tag

import unnamed.clicks
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.TemplateTag
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.profile.EditorProfileActivity
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import unnamed.ContentKind
import unnamed.FragmentTemplateTagBinding
import unnamed.ListItemModel
import unnamed.SpacingItemDecoration
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.flow.collect

class TemplateTagFragment : DaggerFragment() {

    @Inject
    lateinit var templateTagViewModel: TemplateTagViewModel

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2
    private val resultCallback = { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.handleEditorResult()
        }
    }
    private val activityLauncher =
        registerForActivityResult(StartActivityForResult()) { resultCallback.invoke(it) }

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var requestManager: RequestManager
    private var templateIds = listOf<Long>()
    private var tagId = -1L
    private var adapter: TemplateTagAdapter? = null
    private var tagTitle = ""
    private var fromScreen = ""

    private var binding: FragmentTemplateTagBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window this throws.
     */
    private val viewBinding get() = binding!!
    private var tagDesc: String = ""
    private var totalUseCount: Int = 0

    private fun setUpList() {
        val cdnPrefix: String = apiPrefs.templateCdnPrefix().get()
        adapter = TemplateTagAdapter(requestManager, cdnPrefix, viewLifecycleOwner, ::openTemplate, ::openProfile)
        with(viewBinding.rvTemplateItems) {
            itemAnimator = null
            adapter = this@TemplateTagFragment.adapter
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(
                SpacingItemDecoration(2).apply {
                    // Template cells get spacing, while the header gets none and spans full width.
                    setSpacing(ContentKind.Template, 6f, 6f, 21f, 21f, true)
                    setSpacing(ContentKind.TemplateTagInfo, 0f, 0f, 0f, 0f, true)
                }
            )

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = viewBinding.rvTemplateItems.layoutManager as StaggeredGridLayoutManager
                    // Index 0 is the tag header, so the toolbar title shows only after the header
                    // has scrolled out of view.
                    val targetPos = 0
                    layoutManager.computeScrollVectorForPosition(targetPos)?.also {
                        // y < 0: the first item lies above the visible area
                        val visible = it.y < 0
                        updateTitleVisibility(visible)
                    }
                }
            })
        }

        viewLifecycleOwner.lifecycleScope.launch {
            templateTagViewModel.items
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect { updateItems(it) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            schemeDispatcher.observeConsumable()
                .asFlow()
                .debounce(200L)
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect {
                    val scheme = it.second
                    // Opening another tag or template replaces this screen, so it closes. Bursts
                    // within 200 ms collapse into one event.
                    if (scheme is SchemeAction.MoveTemplateTag || scheme is SchemeAction.MoveTemplate) {
                        requireActivity().finish()
                    }
                }
        }
    }

    private fun setUpBackButton() {
        // Taps are debounced by 500 ms so a burst finishes the activity once.
        viewBinding.ivBack.clicks()
            .debounce(500L)
            .onEach { activity?.finish() }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewBinding.tvTitle.text = tagTitle
    }

    private fun ActivityResult.handleEditorResult() {
        // The editor may return the last viewed template's position, where -1 means none. The list
        // carries one header item at index 0, so template position 3 scrolls to adapter index 4.
        data?.getIntExtra("KEY_SCROLL_POSITION", -1)?.takeIf { it >= 0 }?.let { pos ->
            viewBinding.rvTemplateItems.scrollToPosition(pos + 1)
        }
    }

    private fun openProfile(position: Int) {
        adapter?.items?.also { items ->
            items.getOrNull(position)?.also {
                // The header item is not a template, so taps on it do nothing.
                if (it !is ListItemModel.TemplateItem) return
                val template = it.templateViewItem

                val userSeq = template.template.userSeq
                // With no user sequence, or the value -1, there is no profile to open.
                if (userSeq == null || userSeq == -1) return
                val nickname = template.template.nickname?.takeIf { n -> n.isNotEmpty() }
                    ?: getString(R.string.template_nickname_none_title)
                val userThumbnail =
                    templateTagViewModel.withCdnPrefix(template.template.userThumbnail)
                activity?.also { activity ->
                    templateTagViewModel.logTemplateViewProfile(userSeq)
                    EditorProfileActivity.start(activity, userSeq, nickname, userThumbnail)
                }
            }
        }
    }

    private fun openTemplate(position: Int) {
        adapter?.items?.also { items ->
            items.getOrNull(position)?.also {
                if (it !is ListItemModel.TemplateItem) return
                val template = it.templateViewItem.template

                templateTagViewModel.logTemplateTagViewTap(
                    tagId,
                    template.id,
                    fromScreen
                )

                EditorTemplateActivity.startWithTemplateIds(
                    this,
                    template.id,
                    templateIds,
                    tagId,
                    activityLauncher
                )
            }
        }
    }

    private fun updateTitleVisibility(visible: Boolean) {
        val viewVisible = viewBinding.tvTitle.visibility == View.VISIBLE
        // This runs on every scroll event, so the view is touched only when visibility actually
        // changes.
        if (viewVisible == visible) return
        viewBinding.tvTitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // region viewItems

    private fun updateItems(items: List<ListItemModel.TemplateItem>) {
        // Emissions can arrive after the fragment is detached; they are dropped then.
        if (isAdded.not()) return

        // The tag header always sits at index 0, so adapter positions are one ahead of the view
        // model's template list. Scroll restoring relies on this offset.
        val newItems = mutableListOf<ListItemModel>().apply {
            add(
                ListItemModel.TemplateTagItem(
                    TemplateTag().apply {
                        title = tagTitle
                        // The count comes from the ids passed in, not from how many items have
                        // loaded.
                        totalTemplateCount = templateIds.size
                        totalUseCount = this@TemplateTagFragment.totalUseCount
                        desc = tagDesc
                    }
                )
            )
            addAll(items)
        }
        adapter?.setItems(newItems)
    }

    // endregion

    // region lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTemplateTagBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be released while the fragment
        // lives on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // -1 applies only when there are no arguments. A missing key in a present Bundle yields 0.
        tagId = arguments?.getLong(KEY_TAG_ID) ?: -1
        tagTitle = arguments?.getString(KEY_TITLE) ?: ""
        templateIds = arguments?.getLongArray(KEY_TEMPLATE_IDS)?.toList() ?: listOf()
        totalUseCount = arguments?.getInt(KEY_TOTAL_USE_COUNT) ?: 0
        tagDesc = arguments?.getString(KEY_TAG_DESC) ?: ""
        fromScreen = arguments?.getString(KEY_FROM) ?: ""

        // Loading starts before the collectors in setUpList subscribe.
        templateTagViewModel.loadTemplateItems(templateIds)
        setUpBackButton()
        setUpList()
    }

    // endregion

    companion object {
        private const val KEY_TAG_ID = "KEY_TAG_ID"
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_TEMPLATE_IDS = "KEY_TEMPLATE_IDS"
        private const val KEY_TOTAL_USE_COUNT = "KEY_TOTAL_USE_COUNT"
        private const val KEY_TAG_DESC = "KEY_TAG_DESC"
        private const val KEY_FROM = "KEY_FROM"

        /**
         * All screen state travels in the arguments Bundle, so it is restored with the fragment.
         */
        fun newInstance(
            tagId: Long,
            title: String,
            templateIds: LongArray,
            totalUseCount: Int,
            tagDesc: String,
            from: String
        ): TemplateTagFragment = TemplateTagFragment().apply {
            arguments = Bundle().apply {
                putLong(KEY_TAG_ID, tagId)
                putString(KEY_TITLE, title)
                putLongArray(KEY_TEMPLATE_IDS, templateIds)
                putInt(KEY_TOTAL_USE_COUNT, totalUseCount)
                putString(KEY_TAG_DESC, tagDesc)
                putString(KEY_FROM, from)
            }
        }
    }
}
