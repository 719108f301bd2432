/*
 * Shows one category's templates in a two-column staggered grid. `onViewCreated` reads the
 * category id, asks the view model to load it, and then starts collecting `title` and `items`
 * while the view lifecycle is at least STARTED. Tapping a card opens the editor through
 * `resultLauncher`, and a scroll position sent back scrolls the list. Tapping a profile opens that
 * user's profile. The view binding exists only between `onCreateView` and `onDestroyView`.
 */
package com.quavetia.stuckyi.presentation.editor.template.list

import unnamed.clicks
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.presentation.editor.template.TemplateSectionHelper
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.profile.EditorProfileActivity
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import unnamed.ContentKind
import unnamed.ListItemModel
import unnamed.SpacingItemDecoration
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import unnamed.TemplateListBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onEach
import unnamed.throttle
import kotlinx.coroutines.flow.collect

class TemplateListFragment : DaggerFragment() {

    private var _binding: TemplateListBinding? = null
    /**
     * Throws if used outside the view's lifetime, when `_binding` is null.
     */
    private val binding get() = _binding!!

    /**
     * A new adapter is built in each `setupRecyclerView` call.
     */
    private var adapter: TemplateListAdapter? = null

    /**
     * Stays -1 until `onViewCreated` reads the arguments.
     */
    private var categoryId: Int = -1

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var templateListViewModel: TemplateListViewModel

    @Inject
    lateinit var apiPrefs: ApiPrefs

    private fun setupCloseButton() {
        // Taps within 500 ms of each other are ignored
        binding.ivClose.clicks().throttle(500).onEach {
            // The close is tracked before the activity finishes.
            templateListViewModel.trackListClose(categoryId)
            activity?.finish()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewLifecycleOwner.lifecycleScope.launch {
            // `flowWithLifecycle` pauses collection below STARTED and restarts it on return, so
            // the title is never written while the view is stopped.
            templateListViewModel.title.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect {
                    binding.tvTitle.text = it
                }
        }
    }

    /**
     * Scrolls only on RESULT_OK with a non-negative "KEY_SCROLL_POSITION". For example, 7 scrolls
     * to item 7, while a missing extra (read as -1) does nothing.
     */
    private val resultCallback: (ActivityResult) -> Unit = {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.getIntExtra(
                "KEY_SCROLL_POSITION", -1
            )?.let { position ->
                if (position >= 0) {
                    binding.rvList.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the fragment starts, as the result
     * API requires.
     */
    private val resultLauncher =
        registerForActivityResult(StartActivityForResult()) {
            resultCallback(it)
        }

    private fun openProfile(position: Int) {

        // `getOrNull` turns a position outside the current list into null, so the tap is ignored.
        val getPackItem = adapter?.currentList?.getOrNull(position)

        if (getPackItem is ListItemModel.TemplateItem) {
            with(getPackItem.templateViewItem) {
                val userSeq = template.userSeq
                // A null or -1 `userSeq` means there is no profile to open, and this `return`
                // leaves `openProfile`.
                if (userSeq == null || userSeq == -1) return
                val userNickName =
                    if (template.nickname.isNullOrEmpty()) getString(R.string.template_nickname_none_title)
                    else template.nickname!!
                // `withCdnPrefix` is an extension declared inside the view model, so the view
                // model is brought into scope to call it.
                val userThumbnail = with(templateListViewModel) { template.userThumbnail.withCdnPrefix() }

                // Nothing is tracked or opened when the fragment is not attached to an activity.
                activity?.let {
                    templateListViewModel.trackProfileView(userSeq)
                    EditorProfileActivity.start(
                        context = it,
                        userSeq = userSeq,
                        nickname = userNickName,
                        thumbnail = userThumbnail
                    )
                }
            }
        }
    }

    private fun openEditor(position: Int) {
        adapter?.currentList?.getOrNull(position)?.let {

            // Items that are not templates are ignored; `return` leaves `openEditor` because `let`
            // is inline.
            if (it !is ListItemModel.TemplateItem) return

            // Passing `resultLauncher` routes the editor's result to `resultCallback`.
            EditorTemplateActivity.startFromFragment(
                fragment = this@TemplateListFragment,
                templateId = it.templateViewItem.template.id,
                templateCategoryId = categoryId,
                launcher = resultLauncher
            )
        }
    }

    private fun updateList(list: List<ListItemModel.TemplateItem>) {
        // Skips updates that arrive while the fragment is not added.
        if (!isAdded) return
        adapter?.submitList(list)
        // The empty message appears only for the ids that
        // `TemplateSectionHelper.isFavoritesRecentsId` accepts. Other empty categories just show
        // an empty grid.
        if (list.isEmpty() && TemplateSectionHelper.isFavoritesRecentsId(categoryId)) {
            binding.tvLikeEmpty.show()
        } else {
            binding.tvLikeEmpty.setGone()
        }
    }

    private fun setupRecyclerView() {
        adapter = TemplateListAdapter(
            requestManager = requestManager,
            cdnPrefix = apiPrefs.templateCdnPrefix().get(),
            lifecycleOwner = viewLifecycleOwner,
            clickItemListener = ::openEditor,
            clickProfileListener = ::openProfile
        )

        // With no animator, `submitList` changes take effect without item animations.
        binding.rvList.itemAnimator = null

        binding.rvList.adapter = adapter
        // The decoration below is also built with 2, which matches this span count.
        binding.rvList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.rvList.addItemDecoration(
            SpacingItemDecoration(2).apply {
                setSpacing(
                    ContentKind.Template,
                    6f, 6f, 21f, 21f, true
                )
            }
        )
        // Collection starts after the adapter is attached, so `updateList` always has an adapter
        // to submit to.
        viewLifecycleOwner.lifecycleScope.launch {
            templateListViewModel.items.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                updateList(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = TemplateListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the fragment does not hold the destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to -1 both when the key is missing and when there are no arguments.
        categoryId = arguments?.getInt("KEY_CATEGORY_ID", -1) ?: -1
        // Loading is requested before the title and item flows start being collected.
        templateListViewModel.loadTemplates(categoryId)

        setupCloseButton()
        setupRecyclerView()
    }

    companion object {
        /**
         * The id is stored in the arguments so the fragment can read it again after it is
         * recreated.
         */
        fun newInstance(categoryId: Int) = TemplateListFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_CATEGORY_ID", categoryId)
            }
        }
    }
}
