/*
 * Shows a creator's profile screen, with a header for the avatar, nickname and counts above a
 * two-column staggered grid of that creator's templates. When the activity is created, the
 * fragment reads the user seq, nickname and thumbnail from saved state or arguments and binds a
 * placeholder header. It then fetches the user through the view model within a 6000 ms budget.
 * Whatever time the fetch used is subtracted before the templates are awaited. The templates are
 * submitted with the header as item 0, so every position coming from the view model or the editor
 * is shifted by one. Any failure shows a dialog that finishes the activity, and all Rx
 * subscriptions share one CompositeDisposable that is cleared in onDestroyView.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.api.model.User
import com.quavetia.stuckyi.extension.formatCompactCount
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import unnamed.ContentKind
import unnamed.ListItemModel
import unnamed.SpacingItemDecoration
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.coroutines.flow.collect

class EditorTemplateProfileFragment : DaggerFragment() {

    /**
     * These three values are written to the saved-state bundle, so a recreated fragment can
     * rebuild the placeholder header before the fetch completes.
     */
    private var userSeq = 0
    private var nickname = ""
    private var thumbnail = ""

    /**
     * Kept so that onDestroyView can dismiss a dialog that is still showing; each showErrorDialog
     * call replaces the reference.
     */
    private var errorDialog: ConfirmDialog? = null

    /**
     * clear() rather than dispose() is used in onDestroyView, so this container still accepts new
     * subscriptions if the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Filled from the loaded user's templateIds and handed to the editor screen, so the editor
     * knows this creator's whole template set.
     */
    private val selectedTemplateIds = mutableListOf<Long>()

    /**
     * Any result other than RESULT_OK, a cancelled editor included, is ignored.
     */
    private val resultCallback: (ActivityResult) -> Unit = {
        if (it.resultCode == Activity.RESULT_OK) {
            handleEditorResult(it)
        }
    }

    /**
     * Registered in a field initializer because AndroidX requires activity-result launchers to be
     * registered before the fragment is created.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        StartActivityForResult(),
    ) { result -> resultCallback(result) }

    /**
     * Every lookup is null-safe, so this does nothing once the view is gone.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            view?.findViewById<ConstraintLayout>(ViewIds.loading_layout)?.show()
            (view?.findViewById<ImageView>(ViewIds.loading_view)?.background as? AnimationDrawable)?.start()
        } else {
            view?.findViewById<ConstraintLayout>(ViewIds.loading_layout)?.setGone()
            (view?.findViewById<ImageView>(ViewIds.loading_view)?.background as? AnimationDrawable)?.stop()
        }
    }

    @Inject
    lateinit var editorProfileViewModel: TemplateProfileViewModel

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Lazy, so the adapter is only built on first use in setupRecyclerView; reading
     * viewLifecycleOwner before a view exists would throw. The click lambda receives an adapter
     * position.
     */
    private val adapter: EditorProfileAdapter by lazy {
        EditorProfileAdapter(
            requestManager,
            viewLifecycleOwner,
        ) {
            openTemplate(it)
        }
    }

    /**
     * The state is nested under one key, and the inner keys match the argument keys, so
     * onActivityCreated reads both sources the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle().apply {
            putInt("keyUserSeq", userSeq)
            putString("keyNickname", nickname)
            putString("keyThumbnail", thumbnail)
        }
        outState.putBundle("editorProfileBundle", bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_editor_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Resolved from saved state, then arguments, then -1. Bundle.getInt returns 0 for a
        // missing key, so -1 only results when both bundles are absent. With -1, nothing else is
        // set up and the error dialog closes the screen.
        userSeq = savedInstanceState?.getBundle("editorProfileBundle")?.getInt("keyUserSeq") ?: arguments?.getInt("keyUserSeq") ?: -1
        if (userSeq == -1) {
            showErrorDialog()
            return
        }

        setLoading(true)

        // Same saved-state-then-arguments order; the nickname falls back to the "none" string
        // resource and the thumbnail to an empty string.
        nickname = savedInstanceState?.getBundle("editorProfileBundle")?.getString("keyNickname") ?: arguments?.getString("keyNickname") ?: getString(R.string.template_nickname_none_title)
        thumbnail = savedInstanceState?.getBundle("editorProfileBundle")?.getString("keyThumbnail") ?: arguments?.getString("keyThumbnail") ?: ""

        // These setups call requireView, so they depend on onCreateView having already produced
        // the view.
        setupToolbarClicks()
        setupMoreMenu()
        // Placeholder profile shown until the real user is loaded
        bindUser(
            User(
                null,
                null,
                null,
                null,
                null,
                null,
                nickname,
                null,
                thumbnail,
                -1,
            ),
        )
        setupRecyclerView()

        // Errors reported by the view model end the screen through the same dialog as a failed
        // load.
        editorProfileViewModel.onError
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onRetryClicked)
            .addTo(disposables)

        // Ref boxes let onUserLoaded change values captured by this chain. For example, a fetch
        // subscribed at t=1000 that succeeds at t=2500 leaves 6000 − 1500 = 4500 ms for the
        // templates.
        val timeout = Ref.LongRef().apply { element = 6000L }
        val elapsed = Ref.LongRef()

        // The timeout value is read when the chain is built, so the fetch always gets the full
        // 6000 ms; doOnSubscribe stamps the start time.
        editorProfileViewModel.fetchUser(userSeq)
            .doOnSubscribe { elapsed.element = System.currentTimeMillis() }
            .timeout(timeout.element, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onUserLoaded(timeout, elapsed, it) },
                ::onUserLoadError,
            )
            .addTo(disposables)

        // flowWithLifecycle collects only while the view is at least STARTED and restarts
        // collection when it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            editorProfileViewModel.indexState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect {
                    // Shift by one for the profile header item
                    val index = it + 1
                    // An emitted -1 maps to 0 and is skipped, so the header is never a scroll
                    // target. For example, 3 becomes position 4, which is scrolled to only if the
                    // adapter holds at least 5 items.
                    if (index > 0 && index < adapter.itemCount) {
                        view?.findViewById<RecyclerView>(ViewIds.list)?.scrollToPosition(index)
                    }
                }
        }
    }

    private fun onUserLoaded(timeout: Ref.LongRef, elapsed: Ref.LongRef, user: User) {
        // Templates get whatever is left of the overall time budget
        timeout.element -= System.currentTimeMillis() - elapsed.element

        // Null or empty ids leave the list untouched, but loadTemplates below still runs, with an
        // empty list.
        if (user.templateIds.isNullOrEmpty().not()) {
            selectedTemplateIds.addAll(user.templateIds!!)
        }

        bindUser(user)
        loadTemplates(user, timeout.element)
    }

    /**
     * A timeout on the user fetch also arrives here.
     */
    private fun onUserLoadError(throwable: Throwable) {
        setLoading(false)
        showErrorDialog()
    }

    /**
     * throttleFirst keeps only the first click in each 500 ms window, so a double tap neither
     * finishes the activity twice nor toggles the menu twice.
     */
    private fun setupToolbarClicks() {
        requireView().findViewById<ImageView>(ViewIds.back)
            .clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::closeScreen)
            .addTo(disposables)
        requireView().findViewById<ImageView>(ViewIds.more)
            .clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showMoreMenu)
            .addTo(disposables)
    }

    /**
     * The whole more-layout acts as a dismiss area, so a tap anywhere on it hides the menu; the
     * report row inside it handles its own clicks.
     */
    private fun setupMoreMenu() {
        requireView().findViewById<ConstraintLayout>(ViewIds.more_layout)
            .clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::hideMoreMenu)
            .addTo(disposables)
        requireView().findViewById<RoundedConstraintLayout>(ViewIds.report)
            .clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::sendReport)
            .addTo(disposables)
    }

    /**
     * The Unit parameter only lets these handlers be passed as subscribe consumers.
     */
    private fun closeScreen(unit: Unit) {
        activity?.finish()
    }

    private fun showMoreMenu(unit: Unit) {
        view?.findViewById<ConstraintLayout>(ViewIds.more_layout)?.show()
    }

    private fun hideMoreMenu(unit: Unit) {
        view?.findViewById<ConstraintLayout>(ViewIds.more_layout)?.setGone()
    }

    /**
     * The menu is hidden right after the chooser is started, and the report is tracked only after
     * that.
     */
    private fun sendReport(unit: Unit) {
        startActivity(Intent.createChooser(editorProfileViewModel.createReportIntent(userSeq.toLong()), "Send Email"))
        view?.findViewById<ConstraintLayout>(ViewIds.more_layout)?.setGone()

        editorProfileViewModel.trackReport(userSeq)
    }

    private fun onRetryClicked(unit: Unit) {
        setLoading(false)
        showErrorDialog()
    }

    /**
     * The subscription is set up before loadTemplates starts the request. take(1) ends it after
     * the first list, and timeout limits the wait to whatever remains of the budget.
     */
    private fun loadTemplates(user: User, timeout: Long) {
        editorProfileViewModel.templateList
            .take(1)
            .timeout(timeout, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onTemplatesLoaded(user, it)
                },
                {
                    onProfileLoadError(it)
                },
            )
            .addTo(disposables)

        editorProfileViewModel.loadTemplates(
            user.templateIds ?: emptyList(),
        )
    }

    /**
     * The loading overlay stays up until the list has been handed to the adapter.
     */
    private fun onTemplatesLoaded(user: User, templates: List<ListItemModel.TemplateItem>) {
        updateTemplateList(
            user,
            templates,
        )

        setLoading(false)
    }

    private fun onProfileLoadError(throwable: Throwable) {
        setLoading(false)
        showErrorDialog()
    }

    /**
     * Returns quietly when detached. The dialog cannot be cancelled by back or an outside tap, so
     * OK, which finishes the host activity, is the only way out.
     */
    private fun showErrorDialog() {
        val activity = activity ?: return

        errorDialog = ConfirmDialog(
            ConfirmDialog.Builder(
                activity,
                getString(R.string.template_profile_loading_error_desc),
            ).apply {
                isCancelable = false
                canceledOnTouchOutside = false

                setConfirmButton(
                    getString(R.string.ok_btn),
                    confirmTextColor,
                    View.OnClickListener { closeOnDialogOk(activity) },
                )
            },
        ).apply {
            show()
        }
    }

    private fun closeOnDialogOk(activity: Activity) {
        activity.finish()
    }

    /**
     * The editor reports a template position. The +1 skips the header, so 0 scrolls to adapter
     * position 1, while missing data or a missing extra yields -1 and no scroll.
     */
    private fun handleEditorResult(activityResult: ActivityResult) {
        val scrollPosition = activityResult.data?.getIntExtra(
            "KEY_SCROLL_POSITION",
            -1,
        ) ?: -1

        if (scrollPosition >= 0) {
            view?.findViewById<RecyclerView>(ViewIds.list)?.let {
                it.scrollToPosition(scrollPosition + 1)
            }
        }
    }

    /**
     * Used twice: once with the placeholder user and again with the fetched user. Null counts are
     * shown as 0.
     */
    private fun bindUser(user: User) {
        view?.findViewById<ImageView>(ViewIds.editor_thumbnail)?.let {
            requestManager.load(user.thumbnail?.let { url -> FileUri.getOrCreate(url).uri })
                .placeholder(R.drawable.img_common_profile_empty)
                .transform(CircleCrop())
                .into(it)
        }

        view?.findViewById<TextView>(ViewIds.top_nickname)?.text = user.nickName
        view?.findViewById<TextView>(ViewIds.nickname)?.text = user.nickName
        view?.findViewById<TextView>(ViewIds.template_count)?.text =
            (user.totalTemplateCount ?: 0).formatCompactCount()
        view?.findViewById<TextView>(ViewIds.like_count)?.text =
            (user.totalLikeCount ?: 0).formatCompactCount()
    }

    private fun updateTemplateList(user: User, templates: List<ListItemModel.TemplateItem>) {
        // Guards against a result that arrives after the fragment detached or lost its view.
        if (!isAdded || view?.findViewById<RecyclerView>(ViewIds.list) == null) {
            return
        }

        // The header comes first, so a template's adapter position is its index in templates plus
        // one.
        val items = mutableListOf<ListItemModel>().apply {
            add(ListItemModel.EditorProfileItem(user))
            addAll(templates)
        }

        adapter.submitList(items)
    }

    /**
     * A two-span vertical grid. Spacing is set separately for each content kind, so the profile
     * header and the template cards are spaced independently.
     */
    private fun setupRecyclerView() {
        view?.findViewById<RecyclerView>(ViewIds.list)?.apply {
            adapter = this@EditorTemplateProfileFragment.adapter
        }

        view?.findViewById<RecyclerView>(ViewIds.list)?.apply {
            layoutManager = StaggeredGridLayoutManager(
                2,
                RecyclerView.VERTICAL,
            )
        }

        view?.findViewById<RecyclerView>(ViewIds.list)?.let {
            it.addItemDecoration(
                SpacingItemDecoration(
                    2,
                ).apply {
                    setSpacing(
                        ContentKind.Template,
                        6.0f,
                        6.0f,
                        12.0f,
                        12.0f,
                        true,
                    )
                    setSpacing(
                        ContentKind.EditorProfile,
                        0.0f,
                        0.0f,
                        0.0f,
                        30.0f,
                        true,
                    )
                },
            )
        }
    }

    private fun openTemplate(position: Int) {
        // Out-of-range positions and non-template items such as the header return without action.
        val template = adapter.items?.getOrNull(position) as? ListItemModel.TemplateItem ?: return
        val id = template.templateViewItem.template.id

        editorProfileViewModel.trackTemplateView(userSeq, id)

        // Launching through resultLauncher sends the editor's result back through resultCallback
        // to handleEditorResult.
        EditorTemplateActivity.startWithTemplateIds(
            fragment = this@EditorTemplateProfileFragment,
            templateId = id,
            templateIds = selectedTemplateIds,
            launcher = resultLauncher,
        )
    }

    /**
     * Hides the loader, dismisses any open dialog and clears subscriptions, so no callback touches
     * a destroyed view. The indexState collector ends with the view lifecycle's scope.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        setLoading(false)

        errorDialog?.dismiss()
        disposables.clear()
    }

    companion object {
        /**
         * The argument keys match those read in onActivityCreated, which treats a missing user seq
         * as an error.
         */
        fun create(userSeq: Int, nickname: String, thumbnail: String): EditorTemplateProfileFragment {
            val fragment = EditorTemplateProfileFragment()
            fragment.arguments = Bundle().apply {
                putInt("keyUserSeq", userSeq)
                putString("keyNickname", nickname)
                putString("keyThumbnail", thumbnail)
            }
            return fragment
        }
    }
}
