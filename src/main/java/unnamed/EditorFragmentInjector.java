/*
 * Fills DecorationEditFragment's injectable fields from ten providers and runs one setup call
 * partway through. injectMembers resolves each provider once, writes the value into the fragment
 * through a static inject method, and calls registerSubMenuTags via runSetup after the first four
 * fields are set but before the other six. Field names often differ from the injected types, e.g.
 * fontDownloader receives a StickerDownloadManager and bindingHelper a TextMenuViewModel, so match
 * setters by field, not by type. The setters assign the fragment's fields directly, so those
 * fields must stay visible within this package.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager;
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager;
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

public final class EditorFragmentInjector implements MembersInjector<DecorationEditFragment> {
    private final Provider<ColorPickerViewModel> colorPickerProvider;
    private final Provider<MediaDownloadManager> mediaDownloadManagerProvider;
    private final Provider<StickerViewModel2> stickerViewModel2Provider;
    private final Provider<TextEditorViewModel> textEditorViewModelProvider;
    /**
     * Provider whose get() yields a LazyFragmentProvider; that provider object, not a
     * ProgressDialogFragment, is what ends up on the fragment.
     */
    private final Provider<LazyFragmentProvider<ProgressDialogFragment>> progressDialogProviderProvider;
    private final Provider<StickerDownloadManager> stickerDownloadManagerProvider;
    private final Provider<StickerRepository> stickerRepositoryProvider;
    private final Provider<StickerTrimViewModel> stickerTrimViewModelProvider;
    private final Provider<TextMenuViewModel> textMenuViewModelProvider;
    private final Provider<EditorViewModel3> autoCaptionViewModelProvider;

    /**
     * Stores the providers without resolving any of them; each is read once per injectMembers
     * call, in the order of the statements there.
     */
    public EditorFragmentInjector(Provider<ColorPickerViewModel> colorPickerProvider, Provider<MediaDownloadManager> mediaDownloadManagerProvider, Provider<StickerViewModel2> stickerViewModel2Provider, Provider<TextEditorViewModel> textEditorViewModelProvider, Provider<LazyFragmentProvider<ProgressDialogFragment>> progressDialogProviderProvider, Provider<StickerDownloadManager> stickerDownloadManagerProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<StickerTrimViewModel> stickerTrimViewModelProvider, Provider<TextMenuViewModel> textMenuViewModelProvider, Provider<EditorViewModel3> autoCaptionViewModelProvider) {
        this.colorPickerProvider = colorPickerProvider;
        this.mediaDownloadManagerProvider = mediaDownloadManagerProvider;
        this.stickerViewModel2Provider = stickerViewModel2Provider;
        this.textEditorViewModelProvider = textEditorViewModelProvider;
        this.progressDialogProviderProvider = progressDialogProviderProvider;
        this.stickerDownloadManagerProvider = stickerDownloadManagerProvider;
        this.stickerRepositoryProvider = stickerRepositoryProvider;
        this.stickerTrimViewModelProvider = stickerTrimViewModelProvider;
        this.textMenuViewModelProvider = textMenuViewModelProvider;
        this.autoCaptionViewModelProvider = autoCaptionViewModelProvider;
    }

    @Override
    public void injectMembers(DecorationEditFragment instance) {
        // Every get() happens at injection time, so a provider that throws leaves the fragment
        // partly injected: fields assigned before it keep their new values.
        injectColorPicker(instance, colorPickerProvider.get());
        injectContentsDownloadMediator(instance, mediaDownloadManagerProvider.get());
        injectDecoViewModel(instance, stickerViewModel2Provider.get());
        injectDecorationViewModel(instance, textEditorViewModelProvider.get());
        // When this runs, only colorPicker, contentsDownloadMediator, decoViewModel and
        // decorationViewModel hold injected values; progressDialogController, fontDownloader,
        // imageLoader, stickerViewModel, bindingHelper and autoCaptionViewModel still hold what
        // they held before injection. Moving this call changes what registerSubMenuTags can see.
        runSetup(instance);
        injectProgressDialogController(instance, progressDialogProviderProvider.get());
        injectFontDownloader(instance, stickerDownloadManagerProvider.get());
        injectImageLoader(instance, stickerRepositoryProvider.get());
        injectStickerViewModel(instance, stickerTrimViewModelProvider.get());
        injectBindingHelper(instance, textMenuViewModelProvider.get());
        injectViewModel(instance, autoCaptionViewModelProvider.get());
    }

    public static EditorFragmentInjector create(Provider<ColorPickerViewModel> colorPickerProvider, Provider<MediaDownloadManager> mediaDownloadManagerProvider, Provider<StickerViewModel2> stickerViewModel2Provider, Provider<TextEditorViewModel> textEditorViewModelProvider, Provider<LazyFragmentProvider<ProgressDialogFragment>> progressDialogProviderProvider, Provider<StickerDownloadManager> stickerDownloadManagerProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<StickerTrimViewModel> stickerTrimViewModelProvider, Provider<TextMenuViewModel> textMenuViewModelProvider, Provider<EditorViewModel3> autoCaptionViewModelProvider) {
        return new EditorFragmentInjector(colorPickerProvider, mediaDownloadManagerProvider, stickerViewModel2Provider, textEditorViewModelProvider, progressDialogProviderProvider, stickerDownloadManagerProvider, stickerRepositoryProvider, stickerTrimViewModelProvider, textMenuViewModelProvider, autoCaptionViewModelProvider);
    }

    public static void injectColorPicker(DecorationEditFragment instance, ColorPickerViewModel colorPicker) {
        instance.colorPicker = colorPicker;
    }

    public static void injectContentsDownloadMediator(DecorationEditFragment instance, MediaDownloadManager mediaDownloadManager) {
        instance.contentsDownloadMediator = mediaDownloadManager;
    }

    public static void injectDecoViewModel(DecorationEditFragment instance, StickerViewModel2 stickerViewModel2) {
        instance.decoViewModel = stickerViewModel2;
    }

    public static void injectDecorationViewModel(DecorationEditFragment instance, TextEditorViewModel textEditorViewModel) {
        instance.decorationViewModel = textEditorViewModel;
    }

    /**
     * Takes no dependency; calling it alone runs registerSubMenuTags against whatever the
     * fragment's fields hold at that moment.
     */
    public static void runSetup(DecorationEditFragment instance) {
        instance.registerSubMenuTags();
    }

    public static void injectProgressDialogController(DecorationEditFragment instance, LazyFragmentProvider<ProgressDialogFragment> progressDialogProvider) {
        instance.progressDialogController = progressDialogProvider;
    }

    /**
     * The field named fontDownloader gets the StickerDownloadManager passed here.
     */
    public static void injectFontDownloader(DecorationEditFragment instance, StickerDownloadManager stickerDownloadManager) {
        instance.fontDownloader = stickerDownloadManager;
    }

    public static void injectImageLoader(DecorationEditFragment instance, StickerRepository stickerRepository) {
        instance.imageLoader = stickerRepository;
    }

    /**
     * stickerViewModel receives the StickerTrimViewModel, while StickerViewModel2 goes to
     * decoViewModel through injectDecoViewModel; keep the two apart when editing.
     */
    public static void injectStickerViewModel(DecorationEditFragment instance, StickerTrimViewModel stickerTrimViewModel) {
        instance.stickerViewModel = stickerTrimViewModel;
    }

    public static void injectBindingHelper(DecorationEditFragment instance, TextMenuViewModel textMenuViewModel) {
        instance.bindingHelper = textMenuViewModel;
    }

    /**
     * The autoCaptionViewModel field receives an EditorViewModel3, supplied through
     * autoCaptionViewModelProvider.
     */
    public static void injectViewModel(DecorationEditFragment instance, EditorViewModel3 autoCaptionViewModel) {
        instance.autoCaptionViewModel = autoCaptionViewModel;
    }
}
