/*
 * Dagger members injector for TextFontFragment. It holds one provider per injected field.
 * injectMembers takes a fresh value from each provider and assigns the fields in a fixed order:
 * editorTextViewModel, stickerDownloader, textFontViewModel, then analyticsExecutor. The static
 * inject methods each set a single field directly. The field names do not match the types:
 * analyticsExecutor holds an AnalyticsDispatcher and stickerDownloader holds a ContentDownloader.
 */
package unnamed;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TextFontFragmentMembersInjector implements MembersInjector<TextFontFragment> {
  private final Provider<TextEditorViewModel> editorTextViewModelProvider;

  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;

  private final Provider<TextMenuViewModel> textFontViewModelProvider;

  private final Provider<ContentDownloader> stickerDownloaderProvider;

  /**
   * The parameter order (editor, sticker, text font, analytics) differs from the field declaration
   * order, so callers must pass providers in exactly this order.
   */
  public TextFontFragmentMembersInjector(Provider<TextEditorViewModel> editorTextViewModelProvider,
      Provider<ContentDownloader> stickerDownloaderProvider,
      Provider<TextMenuViewModel> textFontViewModelProvider,
      Provider<AnalyticsDispatcher> analyticsExecutorProvider) {
    this.editorTextViewModelProvider = editorTextViewModelProvider;
    this.stickerDownloaderProvider = stickerDownloaderProvider;
    this.textFontViewModelProvider = textFontViewModelProvider;
    this.analyticsExecutorProvider = analyticsExecutorProvider;
  }

  public static void injectAnalyticsExecutor(TextFontFragment instance,
      AnalyticsDispatcher analyticsDispatcher) {
    instance.analyticsExecutor = analyticsDispatcher;
  }

  public static void injectEditorTextViewModel(TextFontFragment instance,
      TextEditorViewModel editorTextViewModel) {
    instance.editorTextViewModel = editorTextViewModel;
  }

  @Override
  public void injectMembers(TextFontFragment instance) {
    // Each get() is called at injection time, so whether the fragment receives shared or new
    // instances depends on how each provider is scoped.
    injectEditorTextViewModel(instance, this.editorTextViewModelProvider.get());
    injectStickerDownloader(instance, this.stickerDownloaderProvider.get());
    injectTextFontViewModel(instance, this.textFontViewModelProvider.get());
    injectAnalyticsExecutor(instance, this.analyticsExecutorProvider.get());
  }

  public static void injectStickerDownloader(TextFontFragment instance,
      ContentDownloader stickerDownloader) {
    instance.stickerDownloader = stickerDownloader;
  }

  public static void injectTextFontViewModel(TextFontFragment instance,
      TextMenuViewModel textFontViewModel) {
    instance.textFontViewModel = textFontViewModel;
  }
}
