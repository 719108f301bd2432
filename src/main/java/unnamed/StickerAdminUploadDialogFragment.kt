/*
 * Shows a bottom-anchored admin dialog that creates or reopens a sticker, builds an edit form from
 * its metadata, categories and thumbnails, and uploads the edited result. onActivityCreated
 * connects everything to StickerAdminViewModel subjects. The error and loading subjects drive
 * dialogs and a spinner. The meta and thumbnail subjects build input views once data arrives. A
 * create call or selectRegion starts the loading. The form views are kept in inputViews under
 * string keys, which buildMetaRequest later reads back. Each upload click runs meta, categories,
 * package file and thumbnails in that order, and the result dialog then closes the fragment.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.common.view.GridCheckBoxView
import com.quavetia.stuckyi.common.view.SimpleCheckBoxView
import com.quavetia.stuckyi.common.view.SimpleDoubleInputView
import com.quavetia.stuckyi.common.view.SimpleImageView
import com.quavetia.stuckyi.common.view.SimpleInputView
import com.quavetia.stuckyi.common.view.SimpleRadioView
import com.quavetia.stuckyi.common.view.IndexData
import com.quavetia.stuckyi.common.view.ViewType
import com.quavetia.stuckyi.data.api.ApiException
import com.quavetia.stuckyi.data.api.model.admin.AdminRegion
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminCategoryPositionType
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminCategoryResult
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminCountryType
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaDeviceType
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaDownloadType
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaRequestModel
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminThumbnailType
import com.quavetia.stuckyi.data.sticker.admin.UploadSticker
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.StickerAdminViewModel
import com.fendezo.vitacn.R
import java.io.File
import java.util.concurrent.TimeUnit

class StickerAdminUploadDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * Builds the fragment with a no-title style and the slide-bottom animation theme; no
         * arguments Bundle is set.
         */
        fun newInstance() : StickerAdminUploadDialogFragment {
            return StickerAdminUploadDialogFragment().apply {
                setStyle(STYLE_NO_TITLE, R.style.SlideBottomDialogAnimation_200)
            }
        }

    }

    /**
     * Called with the sticker id in uploadImageFlow to build the package handed to uploadSticker;
     * by default it returns UploadSticker.EMPTY for any id.
     */
    private var stickerFactory : (stickerId: Long) -> UploadSticker = { UploadSticker.EMPTY }
    /**
     * A null result makes onActivityCreated create a new sticker, while a non-null id selects that
     * existing sticker instead; defaults to null.
     */
    private var stickerIdProvider : () -> Long? = { null }
    /**
     * Region passed both to the create call and to selectRegion; defaults to AdminRegion.Global.
     */
    private var regionProvider : () -> AdminRegion = { AdminRegion.Global }
    /**
     * Supplies the floor version that ensureVersion applies to both the iOS and Android version
     * fields; it can be read from outside but only assigned here, and the default null leaves
     * typed versions unchanged.
     */
    var versionProvider : () -> String? = { null }
        private set
    /**
     * Position codes that decide which categories stay selectable in addInputViews; the default
     * empty list leaves every category selectable.
     */
    private var positionsProvider : () -> List<StickerAdminCategoryPositionType> = { listOf() }

    /**
     * Must be set before thumbnails load, since loadThumbnail uses it directly and an unset
     * lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var requestManager: RequestManager

    /**
     * Must be set before onActivityCreated, which reads every subject from it.
     */
    lateinit var adminViewModel: StickerAdminViewModel

    /**
     * Non-null only between onCreateView and onDestroyView; every !! in this class depends on
     * being called inside that window.
     */
    private var binding : StickerAdminUploadBinding? = null

    /**
     * Holds every subscription made in onActivityCreated; clear rather than dispose keeps the
     * container usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Maps fixed keys such as "name", "iOSVersion" and "categories" to the built views. The keys
     * written in addInputViews must match those read in buildMetaRequest and
     * getSelectedCategoryIds exactly, or the field falls back to the loaded meta without any
     * error.
     */
    private val inputViews = mutableMapOf<String, View>()

    /**
     * The subjects are subscribed before the create or select call at the end, so emissions
     * triggered by that call can reach these handlers. Meta is paired with the latest assigned
     * category ids and passes only after categoryIdsSubject has emitted at least once.
     * distinctUntilChanged drops a pair that equals the previous one. Thumbnails go through
     * firstElement, so only the first map is ever turned into views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The error handlers below only print stack traces; a stream that receives an error
        // terminates, so that subject is no longer observed until the view is set up again.
        super.onActivityCreated(savedInstanceState)

        (adminViewModel.errorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onErrorShowMessage,
                    { e ->
                        e.printStackTrace()
                    }
                )).addTo(disposables)

        (adminViewModel.loadingSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onLoadingChanged,
                    { e ->
                        e.printStackTrace()
                    }
                )).addTo(disposables)

        (adminViewModel.metaSubject
                .withLatestFrom(adminViewModel.categoryIdsSubject) { meta, assignedCategoryIds ->
                    meta to assignedCategoryIds
                }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onStickerMetaLoaded,
                    ::logMetaError
                )).addTo(disposables)

        (adminViewModel.thumbnailsSubject
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onThumbnailsLoaded,
                    ::logThumbnailError
                )).addTo(disposables)

        // A null id starts creation: loading turns on at subscribe time, and on failure
        // onCreateError turns it off and forwards the error to errorSubject, which shows the error
        // dialog through onErrorShowMessage.
        val stickerId = stickerIdProvider()
        if (stickerId == null) {
            (adminViewModel.fetchCreatedStickerId(
                    this@StickerAdminUploadDialogFragment.regionProvider()
                )
                    .doOnSubscribe(::onCreateStart)
                    .doOnError(::onCreateError)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        ::onStickerCreated,
                        { e ->
                            e.printStackTrace()
                        }
                    )).addTo(disposables)
        } else {
            // An existing id skips creation and goes straight to the same selectRegion and
            // category load that onStickerCreated performs after a successful create.
            Log.d("StickerAdminUploadDialogFragment", "update sticker:${stickerId}")
            adminViewModel.selectRegion(this@StickerAdminUploadDialogFragment.regionProvider(), stickerId)
            adminViewModel.loadStickerCategories()
        }

        // upload: meta -> categories -> package file -> thumbnails
        (binding!!.uploadBtn.clicks()
                .throttleLatest(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .withLatestFrom(adminViewModel.metaSubject) { _: Unit, meta: StickerAdminMetaModel -> meta }
                .doOnNext { onUploadClicked(Unit) }
                .map(::fetchMetaRequest)
                .flatMapMaybe(::updateMetaFlow)
                .map(::pairWithSelectedCategories)
                .flatMapMaybe(::updateCategoriesFlow)
                .flatMapMaybe(::uploadImageFlow)
                .flatMapMaybe(::updateThumbnailThenCategories)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(::onUploadFinished)
                .subscribe(
                    ::onUploadSuccess,
                    ::onUploadError
                )).addTo(disposables)
    }

    /**
     * When shown as a dialog, the window is stretched over the whole screen, anchored bottom-left
     * and not dimmed; dialog.window is asserted non-null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = StickerAdminUploadBinding.inflate(inflater, container, false)

        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window!!
            window.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM or Gravity.LEFT
                dimAmount = 0F
            }
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        // Clearing first stops every subscriber before the binding goes away. hideLoading still
        // reads the binding, so it must run before binding is set to null.
        disposables.clear()
        hideLoading()

        super.onDestroyView()
        binding = null
    }

    /**
     * If both a url and a file are given, both loads target the same ImageView and Glide's second
     * into() replaces the first request, so the file is shown. If neither is given, nothing is
     * loaded.
     */
    private fun loadThumbnail(imageView: ImageView, imageUrl : String? = null, imageFile : File? = null) {
        if (imageUrl != null) {
            requestManager
                .load(FileUri.getOrCreate(imageUrl).uri)
                .apply(RequestOptions())
                .into(imageView)
        }

        if (imageFile != null) {
            requestManager
                .load(FileUri.getOrCreate(imageFile.absolutePath).uri)
                .apply(RequestOptions())
                .into(imageView)
        }
    }

    /**
     * Treats overVersion as a floor. A null or empty overVersion returns iosVersion as typed.
     * Otherwise the greater value by MigrationRunner.parseVersion is returned, and a tie keeps
     * iosVersion. For example, if parseVersion orders "1.2" below "1.5", ensureVersion("1.2",
     * "1.5") gives "1.5" and ensureVersion("2.0", "1.5") gives "2.0". It is also applied to the
     * Android versions.
     */
    private fun ensureVersion(iosVersion: String, overVersion: String?) : String {
        if (overVersion.isNullOrEmpty()) return iosVersion
        if (MigrationRunner.parseVersion(iosVersion) < MigrationRunner.parseVersion(overVersion)) return overVersion
        return iosVersion
    }

    private fun onErrorShowMessage(throwable: Throwable) {
        // Only an ApiException that carries an errorType supplies text; any other throwable yields
        // null and the generic network message.
        val message : String? = (throwable as? ApiException)?.errorType?.info

        showErrorDialog(message)
    }

    /**
     * Reached only after fetchCreatedStickerId succeeds; hands the new id to the view model
     * through the same calls used for an existing sticker.
     */
    private fun onStickerCreated(stickerId: Long) {
        Log.d("StickerAdminUploadDialogFragment", "created sticker:${stickerId}")

        adminViewModel.selectRegion(this.regionProvider(), stickerId)
        adminViewModel.loadStickerCategories()
    }

    /**
     * Shows the spinner as soon as the creation request is subscribed.
     */
    private fun onCreateStart(d: Disposable) {
        adminViewModel.loadingSubject.onNext(true)
    }

    /**
     * Loading is turned off before the error is forwarded, so the spinner is already hidden when
     * the error dialog appears via errorSubject.
     */
    private fun onCreateError(t: Throwable) {
        adminViewModel.loadingSubject.onNext(false)
        adminViewModel.errorSubject.onNext(t)
    }

    /**
     * Invoked through doOnNext for each click that passes throttleLatest (at most one per second)
     * and withLatestFrom. Clicks made before metaSubject first emits are dropped without showing
     * loading.
     */
    private fun onUploadClicked(unit: Unit) {
        adminViewModel.loadingSubject.onNext(true)
    }

    /**
     * Attached with doFinally to the whole click stream, so it runs only when that stream
     * terminates or is disposed, not after each upload. Per-upload loading is turned off in
     * onUploadSuccess and onUploadError.
     */
    private fun onUploadFinished() {
        adminViewModel.loadingSubject.onNext(false)
    }

    /**
     * Reached only when all four steps produced a value for the click; the result dialog closes
     * the fragment when confirmed.
     */
    private fun onUploadSuccess(stickerId: Pair<StickerAdminMetaRequestModel, List<Long>>) {
        adminViewModel.loadingSubject.onNext(false)
        showResultDialog(true)
    }

    /**
     * Reached when an exception escapes the click stream itself, for example a valueOf failure
     * inside buildMetaRequest; errors from the four steps are turned into empty results earlier
     * and never arrive here. After this, the click stream has terminated and further clicks no
     * longer upload.
     */
    private fun onUploadError(t : Throwable) {
        adminViewModel.loadingSubject.onNext(false)
        showResultDialog(false)

        t.printStackTrace()
    }

    /**
     * Categories come from categoriesSubject's current value rather than from a stream, so an
     * empty list is used if none has arrived yet.
     */
    private fun onStickerMetaLoaded(metaAndCategoryIs: Pair<StickerAdminMetaModel, List<Long>>) {
        val (meta, categoryIds) = metaAndCategoryIs
        val categories = adminViewModel.categoriesSubject.getValue() ?: listOf()
        addInputViews(meta, categoryIds, categories)
    }

    private fun logMetaError(t : Throwable) {
        t.printStackTrace()
    }

    private fun onThumbnailsLoaded(thumbnailDiffMap : Map<StickerAdminThumbnailType, StickerAdminViewModel.ThumbnailDiff>) {
        addThumbnailViews(thumbnailDiffMap)
    }

    private fun logThumbnailError(t : Throwable) {
        t.printStackTrace()
    }

    /**
     * Reads the category grid after the meta step has completed, not at click time.
     */
    private fun pairWithSelectedCategories(requestMeta: StickerAdminMetaRequestModel) : Pair<StickerAdminMetaRequestModel, List<Long>> {
        return requestMeta to getSelectedCategoryIds()
    }

    /**
     * The Boolean result does not affect the output; the request and ids pass on unchanged.
     */
    private fun pairWithCategoriesAfterUpdate(requestMeta: StickerAdminMetaRequestModel, selectedCategoryIds: List<Long>, ignore : Boolean) : Pair<StickerAdminMetaRequestModel, List<Long>> {
        return requestMeta to selectedCategoryIds
    }

    /**
     * Pushing to errorSubject shows the error dialog through onErrorShowMessage, and its OK button
     * dismisses this fragment.
     */
    private fun logUpdateMetaError(t : Throwable) {
        Log.e("StickerAdminUploadDialogFragment", "failed to updateMeta. ${t.message}")
        t.printStackTrace()
        adminViewModel.errorSubject.onNext(t)
    }

    private fun logUpdateCategoriesError(t : Throwable) {
        Log.e("StickerAdminUploadDialogFragment", "failed to updateStickerCategories. ${t.message}")
        t.printStackTrace()
        adminViewModel.errorSubject.onNext(t)
    }

    /**
     * A failure becomes an empty Maybe, which ends that click's chain without a value. Later steps
     * and onUploadSuccess are skipped, while the click stream stays alive for the next click. The
     * three helpers that follow behave the same way for their steps.
     */
    private fun <T> emptyCompletableOnMetaError(t : Throwable) : MaybeSource<T> {
        return Maybe.empty()
    }

    private fun <T> emptyCompletableOnCategoriesError(t : Throwable) : MaybeSource<T> {
        return Maybe.empty()
    }

    private fun <T> emptyCompletableOnPackageError(t : Throwable) : MaybeSource<T> {
        return Maybe.empty()
    }

    private fun <T> emptyCompletableOnThumbnailError(t : Throwable) : MaybeSource<T> {
        return Maybe.empty()
    }

    private fun pairWithCategoryAfterPackage(meta : StickerAdminMetaRequestModel, selectedCategoryIds: List<Long>, result : Boolean) : Pair<StickerAdminMetaRequestModel, List<Long>> {
        return Pair(meta, selectedCategoryIds)
    }

    private fun logUpdatePackageFileError(t : Throwable) {
        Log.e("StickerAdminUploadDialogFragment", "failed to updatePackageFile. ${t.message}")
        t.printStackTrace()
        adminViewModel.errorSubject.onNext(t)
    }

    private fun pairWithCategoryAfterThumbnail(meta : StickerAdminMetaRequestModel, selectedCategoryIds: List<Long>, unit : Unit) : Pair<StickerAdminMetaRequestModel, List<Long>> {
        return Pair(meta, selectedCategoryIds)
    }

    private fun logUpdateThumbnailError(t : Throwable) {
        Log.e("StickerAdminUploadDialogFragment", "failed to updateThumbnail. ${t.message}")
        t.printStackTrace()
        adminViewModel.errorSubject.onNext(t)
    }

    /**
     * Both outcomes end the screen: OK dismisses the alert and then posts dismissAllowingStateLoss
     * for this fragment, which does not throw if the state has already been saved.
     */
    private fun showResultDialog(isSuccess: Boolean) {
        val title =
            if (isSuccess) "upload success."
            else "upload fail. please retry"
        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setPositiveButton("ok") { dialog, _ ->
                dialog.dismiss()
                MainThreadUtils.post {
                    dismissAllowingStateLoss()
                }
            }
            .create()

        alertDialog.show()
    }

    private fun showErrorDialog(message: String?) {
        // A server-provided message is inserted into the unknown-error format string; without one,
        // the generic network text is used.
        val titleMessage = if (message != null) {
            StuckyiApplication.getApplication()
                .getString(R.string.unknown_error_pop_up_desc)
                .format(message) ?: StuckyiApplication.getApplication().getString(R.string.network_unknown_error_pop_up_desc)
        } else {
            StuckyiApplication.getApplication().getString(R.string.network_unknown_error_pop_up_desc)
        }

        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(titleMessage)
            .setPositiveButton("ok") { dialog, _ ->
                dialog.dismiss()
                MainThreadUtils.post {
                    dismissAllowingStateLoss()
                }
            }
            .create()

        alertDialog.show()
    }

    /**
     * Returns an empty list when the category grid has not been built, so the categories step then
     * receives no ids.
     */
    private fun getSelectedCategoryIds() : List<Long> {
        return (inputViews["categories"] as? GridCheckBoxView)?.getSelectedIds() ?: listOf()
    }

    private fun fetchMetaRequest(meta: StickerAdminMetaModel) : StickerAdminMetaRequestModel {
        val newJob = buildMetaRequest(meta)
        return newJob
    }

    /**
     * Sends the edited request through createSticker and, on success, passes the request itself on
     * rather than the call's result, so every later step keys on meta.id.
     */
    private fun updateMetaFlow(meta: StickerAdminMetaRequestModel) : MaybeSource<StickerAdminMetaRequestModel> {
        return adminViewModel.createSticker(meta)
            .doOnError(::logUpdateMetaError)
            .onErrorResumeNext { t: Throwable -> emptyCompletableOnMetaError(t) }
            .map { meta }
    }

    /**
     * Runs after the meta step; the Boolean from updateCategories is dropped, so only the request
     * and the selected ids reach the package upload.
     */
    private fun updateCategoriesFlow(categoriesWithMeta: Pair<StickerAdminMetaRequestModel, List<Long>>) : MaybeSource<Pair<StickerAdminMetaRequestModel, List<Long>>> {
        val (meta, selectedCategoryIds) = categoriesWithMeta
        return adminViewModel.updateCategories(meta.id, selectedCategoryIds)
            .doOnError(::logUpdateCategoriesError)
            .onErrorResumeNext { t: Throwable -> emptyCompletableOnCategoriesError(t) }
            .map { result: Boolean ->
                pairWithCategoriesAfterUpdate(meta, selectedCategoryIds, result)
            }
    }

    /**
     * Builds the package with stickerFactory for the same id; with the default factory this is
     * UploadSticker.EMPTY.
     */
    private fun uploadImageFlow(categoriesWithMeta: Pair<StickerAdminMetaRequestModel, List<Long>>) : MaybeSource<Pair<StickerAdminMetaRequestModel, List<Long>>> {
        val (meta, selectedCategoryIds) = categoriesWithMeta
        return adminViewModel.uploadSticker(meta.id, stickerFactory(meta.id))
            .doOnError(::logUpdatePackageFileError)
            .onErrorResumeNext { t: Throwable -> emptyCompletableOnPackageError(t) }
            .map { result: Boolean ->
                pairWithCategoryAfterPackage(meta, selectedCategoryIds, result)
            }
    }

    /**
     * Last step; its Unit result is replaced by the same pair, which becomes the argument of
     * onUploadSuccess.
     */
    private fun updateThumbnailThenCategories(categoryAfterPackage: Pair<StickerAdminMetaRequestModel, List<Long>>) : MaybeSource<Pair<StickerAdminMetaRequestModel, List<Long>>> {
        val (meta, selectedCategoryIds) = categoryAfterPackage
        return adminViewModel.uploadThumbnails(meta.id)
            .doOnError(::logUpdateThumbnailError)
            .onErrorResumeNext { t: Throwable -> emptyCompletableOnThumbnailError(t) }
            .map { unit: Unit ->
                pairWithCategoryAfterThumbnail(meta, selectedCategoryIds, unit)
            }
    }

    /**
     * Each call appends a full new set of views to inputContainer and replaces the inputViews
     * entries, so later reads use the newest set. Every row gets 20dp margins above and below, and
     * each addView receives its own copy of the LayoutParams.
     */
    private fun addInputViews(meta: StickerAdminMetaModel, assignedCategoryIds: List<Long>, categories : List<StickerAdminCategoryResult>) {
        val itemMargin = DensityUtils.dpToPxInt(20f)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            it.setMargins(0, itemMargin, 0, itemMargin)
        }

        val idInput = SimpleInputView<Long>(requireContext())
        idInput.observeLifecycle(viewLifecycleOwner)
        // The id is shown read-only; buildMetaRequest takes the id from the loaded meta, not from
        // this view.
        idInput.disableInput()
        idInput.setTitle("id")
        idInput.adapter = SimpleInputView.InputBinding(
            meta.id,
            SimpleInputView.InputBinding.longParser,
            SimpleInputView.InputBinding.longFormatter
        )
        binding!!.inputContainer.addView(idInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["id"] = idInput

        val nameInput = SimpleInputView<String>(requireContext())
        nameInput.observeLifecycle(viewLifecycleOwner)
        nameInput.setTitle("name")
        nameInput.adapter = SimpleInputView.InputBinding(
            meta.name,
            SimpleInputView.InputBinding.stringIdentity,
            SimpleInputView.InputBinding.stringIdentity
        )
        binding!!.inputContainer.addView(nameInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["name"] = nameInput

        val downloadTypeInput = SimpleRadioView(requireContext())
        downloadTypeInput.observeLifecycle(viewLifecycleOwner)
        val downloadTypes = StickerAdminMetaDownloadType.values()
            .mapIndexed { i, it -> IndexData(i, ViewType.VALUE, it.name) }
            .toList()
        val downloadTypeName = meta.downloadType.name
        // indexOfFirst returns -1 when the meta's download type name matches none of the enum
        // names.
        val downloadTypeIndex = downloadTypes.indexOfFirst { it.text == downloadTypeName }
        downloadTypeInput.bind(
            titleStr = "downloadType",
            downloadTypes,
            downloadTypeIndex
        )
        binding!!.inputContainer.addView(downloadTypeInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["downloadType"] = downloadTypeInput

        val deviceTypeInput = SimpleCheckBoxView(requireContext())
        deviceTypeInput.bindLifecycle(viewLifecycleOwner)
        // Preselected device types come from decoding meta.deviceTypes with getTypes, and items
        // are matched by enum name.
        val selectedDeviceTypes = StickerAdminMetaDeviceType.getTypes(meta.deviceTypes)
            .map { it.name }
        val deviceTypes = StickerAdminMetaDeviceType.values()
            .mapIndexed { i, it -> IndexData(i, ViewType.VALUE, it.name) }
            .toList()
        deviceTypeInput.populate(
            titleStr = "deviceType",
            deviceTypes,
            checkInitialValue = { item ->
                selectedDeviceTypes.contains(item.text)
            }
        )
        binding!!.inputContainer.addView(deviceTypeInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["deviceType"] = deviceTypeInput

        val iosVersionInput = SimpleDoubleInputView<String>(requireContext())
        iosVersionInput.bindLifecycle(viewLifecycleOwner)
        iosVersionInput.setTitle("iosVersion")
        iosVersionInput.adapter = SimpleDoubleInputView.Adapter(
            listOf(meta.minIOSVersion, meta.maxIOSVersion),
            SimpleInputView.InputBinding.stringIdentity,
            SimpleInputView.InputBinding.stringIdentity,
            { str: String -> ensureVersion(str, versionProvider()) }
        )

        binding!!.inputContainer.addView(iosVersionInput, LinearLayout.LayoutParams(layoutParams))
        // The key "iOSVersion" differs in case from the title; buildMetaRequest reads this exact
        // key.
        inputViews["iOSVersion"] = iosVersionInput

        val androidVersionInput = SimpleDoubleInputView<String>(requireContext())
        androidVersionInput.bindLifecycle(viewLifecycleOwner)
        androidVersionInput.setTitle("androidVersion")
        androidVersionInput.adapter = SimpleDoubleInputView.Adapter(
            listOf(meta.minAndroidVersion, meta.maxAndroidVersion),
            SimpleInputView.InputBinding.stringIdentity,
            SimpleInputView.InputBinding.stringIdentity,
            { str: String -> ensureVersion(str, versionProvider()) }
        )
        binding!!.inputContainer.addView(androidVersionInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["androidVersion"] = androidVersionInput

        val designatedCountryInput = SimpleCheckBoxView(requireContext())
        designatedCountryInput.bindLifecycle(viewLifecycleOwner)
        // A null country string is treated as empty before decoding.
        val designatedCountries = StickerAdminCountryType.getTypes(meta.designatedCountries ?: "")
            .map { it.name }
        val countries = StickerAdminCountryType.values()
            .mapIndexed { i, it -> IndexData(i, ViewType.VALUE, it.name) }
            .toList()
        designatedCountryInput.populate(
            titleStr = "designatedCountries",
            countries,
            checkInitialValue = { designatedCountries.contains(it.text) },
            integer = StickerAdminCountryType.ALL.ordinal
        )
        binding!!.inputContainer.addView(designatedCountryInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["designatedCountries"] = designatedCountryInput


        val bannedCountryInput = SimpleCheckBoxView(requireContext())
        bannedCountryInput.bindLifecycle(viewLifecycleOwner)
        val bannedCountries = StickerAdminCountryType.getTypes(meta.bannedCountries ?: "")
            .map { it.name }
        val bannedCountires = StickerAdminCountryType.values()
            .mapIndexed { i, it -> IndexData(i, ViewType.VALUE, it.name) }
            .toList()
        bannedCountryInput.populate(
            titleStr = "bannedCountries",
            bannedCountires,
            checkInitialValue = { bannedCountries.contains(it.text) },
            integer = StickerAdminCountryType.ALL.ordinal
        )
        binding!!.inputContainer.addView(bannedCountryInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["bannedCountries"] = bannedCountryInput

        val categoryInput = GridCheckBoxView(requireContext())
        categoryInput.bindLifecycle(viewLifecycleOwner)
        // Holds position codes from positionsProvider, not category objects.
        val selectedCategories = positionsProvider()

        val nonSelectableItems = mutableListOf<IndexData>()

        // with position filters set, categories outside those positions can't be unassigned
        val categoryItems = categories.mapIndexed { i, it ->
            val categoryItem = IndexData(i, ViewType.VALUE, it.title, it.id)
            // Example: with positions [P], a category whose position maps to P stays selectable,
            // while a category with no position or one that maps elsewhere is disabled. With an
            // empty positions list, no item is disabled.
            if (selectedCategories.isNotEmpty()) {
                val adminCode = it.position?.let { StickerAdminCategoryPositionType.adminCodeOf(it) }
                val skipByPosition = adminCode != null && selectedCategories.contains(adminCode)
                if (!skipByPosition) {
                    // The list holds the same IndexData instances that mapIndexed returns, so the
                    // contains check in isUnAssignable finds them.
                    nonSelectableItems.add(categoryItem)
                }
            }
            categoryItem
        }
            .toList()

        categoryInput.bind(
            titleStr = "categories",
            categoryItems,
            checkInitialValue = { item ->
                assignedCategoryIds.contains(item.numericValue)
            },
            disableItem = { it -> nonSelectableItems.contains(it) }
        )
        binding!!.inputContainer.addView(categoryInput, LinearLayout.LayoutParams(layoutParams))
        inputViews["categories"] = categoryInput
    }

    private fun addThumbnailViews(thumbnails: Map<StickerAdminThumbnailType, StickerAdminViewModel.ThumbnailDiff>) {
        val itemMargin = DensityUtils.dpToPxInt(20f)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            it.setMargins(0, itemMargin, 0, itemMargin)
        }

        // The default thumbnail prefers its url and falls back to a local file that exists; with
        // neither, the view is added without an image.
        val defaultThumbnail = thumbnails[StickerAdminThumbnailType.DEFAULT]
        if (defaultThumbnail != null) {
            val thumbnailEdit = SimpleImageView(requireContext())
            thumbnailEdit.bindLifecycle(viewLifecycleOwner)
            thumbnailEdit.setup("Thumbnail")

            if (defaultThumbnail.url.isNotEmpty()) {
                loadThumbnail(thumbnailEdit.findViewById(ViewIds.image), imageUrl = defaultThumbnail.url)
            } else {
                val localFile = defaultThumbnail.localFile
                if (localFile != null && localFile.exists()) {
                    loadThumbnail(thumbnailEdit.findViewById(ViewIds.image), imageFile = localFile)
                }
            }
            inputViews["defaultThumbnail"] = thumbnailEdit

            binding!!.inputContainer.addView(thumbnailEdit, LinearLayout.LayoutParams(layoutParams))
        }

        // The preview thumbnail is loaded only from a non-empty url.
        val previewThumbnail = thumbnails[StickerAdminThumbnailType.PREVIEW]
        if (previewThumbnail != null) {
            val thumbnailEdit = SimpleImageView(requireContext())
            thumbnailEdit.bindLifecycle(viewLifecycleOwner)
            thumbnailEdit.setup("Preview Thumbnail")

            if (previewThumbnail.url.isNotEmpty()) {
                loadThumbnail(thumbnailEdit.findViewById(ViewIds.image), imageUrl = previewThumbnail.url)
            }
            inputViews["defaultThumbnail"] = thumbnailEdit

            binding!!.inputContainer.addView(thumbnailEdit, LinearLayout.LayoutParams(layoutParams))
        }
    }

    /**
     * Each field is read from its input view and falls back to the loaded meta when the view is
     * missing or cannot be read; id and display dates always come from meta. Enum names are
     * converted with valueOf, which throws IllegalArgumentException for an unknown name. A version
     * pair is used only when exactly two values come back; otherwise meta's min and max are kept.
     */
    private fun buildMetaRequest(meta: StickerAdminMetaModel) : StickerAdminMetaRequestModel {
        val name : String = (inputViews["name"] as? SimpleInputView<*>)?.adapter?.readValue() as? String ?: meta.name
        val downloadType = (inputViews["downloadType"] as? SimpleRadioView)?.getSelectedValue()
            ?.let { StickerAdminMetaDownloadType.valueOf(it) }
            ?: meta.downloadType
        val deviceType = (inputViews["deviceType"] as? SimpleCheckBoxView)?.getCheckedKeys()?.map { StickerAdminMetaDeviceType.valueOf(it) }
            ?.let { StickerAdminMetaDeviceType.typesToString(it) }
            ?: meta.deviceTypes

        val (minIOSVersion, maxIOSVersion) = (inputViews["iOSVersion"] as? SimpleDoubleInputView<String>)?.adapter?.getValues()
            ?.takeIf { it.size == 2 }
            ?.let { it[0] to it[1] }
            ?: meta.minIOSVersion to meta.maxIOSVersion
        val (minAndroidVersion, maxAndroidVersion) = (inputViews["androidVersion"] as? SimpleDoubleInputView<String>)?.adapter?.getValues()
            ?.takeIf { it.size == 2 }
            ?.let { it[0] to it[1] }
            ?: meta.minAndroidVersion to meta.maxAndroidVersion

        val designatedCountries = (inputViews["designatedCountries"] as? SimpleCheckBoxView)?.getCheckedKeys()?.map { StickerAdminCountryType.valueOf(it) }
            ?.let { StickerAdminCountryType.typesToString(it) }
            ?: meta.designatedCountries
        val bannedCountries = (inputViews["bannedCountries"] as? SimpleCheckBoxView)?.getCheckedKeys()?.map { StickerAdminCountryType.valueOf(it) }
            ?.let { StickerAdminCountryType.typesToString(it) }
            ?: meta.bannedCountries

        val requestMeta = StickerAdminMetaRequestModel(
            id = meta.id,
            name = name,
            downloadType = downloadType,
            deviceTypes = deviceType,
            minIOSVersion = minIOSVersion,
            maxIOSVersion = maxIOSVersion,
            minAndroidVersion = minAndroidVersion,
            maxAndroidVersion = maxAndroidVersion,
            startDisplayDate = meta.startDisplayDate,
            endDisplayDate = meta.endDisplayDate,
            designatedCountries = designatedCountries,
            bannedCountries = bannedCountries
        )

        Log.d("StickerAdminUploadDialogFragment", "fetchStickerMetaRequest result: $requestMeta")

        return requestMeta
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    private fun showLoading() {
        // Returning early when the layout is already visible avoids resetting and restarting the
        // animation on repeated true values.
        if (binding!!.loadingLayout.visibility == View.VISIBLE) return

        binding!!.loadingLayout.show()
        binding!!.loadingImage.also { image ->
            image.setBackgroundResource(R.drawable.template_loading_animation)
            (image.background as AnimationDrawable).start()
        }
    }

    private fun hideLoading() {
        // The early return makes repeated hides, including the one in onDestroyView, harmless.
        // Stopping and clearing the background releases the animation drawable.
        if (binding!!.loadingLayout.visibility == View.GONE) return

        binding!!.loadingImage.also { image ->
            (image.background as? AnimationDrawable)?.stop()
            image.background = null
        }
        binding!!.loadingLayout.setGone()
    }

}
