/*
 * Fills two view-model fields of a DecorationTextFragment for Dagger. injectMembers asks each
 * provider for an instance and passes it to the matching static setter, which assigns it straight
 * to the fragment's field, and create only wraps the constructor. Both setters are public and
 * static, so they can also be called without an injector.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

public final class DecorationTextFragmentMembersInjector implements MembersInjector<DecorationTextFragment> {
    private final Provider<TextEditorViewModel> editorTextViewModelProvider;
    private final Provider<TextMenuViewModel> textFontViewModelProvider;

    public DecorationTextFragmentMembersInjector(Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<TextMenuViewModel> textFontViewModelProvider) {
        this.editorTextViewModelProvider = editorTextViewModelProvider;
        this.textFontViewModelProvider = textFontViewModelProvider;
    }

    @Override
    public void injectMembers(DecorationTextFragment instance) {
        injectEditorTextViewModel(instance, editorTextViewModelProvider.get());
        injectTextFontViewModel(instance, textFontViewModelProvider.get());
    }

    public static DecorationTextFragmentMembersInjector create(Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<TextMenuViewModel> textFontViewModelProvider) {
        return new DecorationTextFragmentMembersInjector(editorTextViewModelProvider, textFontViewModelProvider);
    }

    public static void injectEditorTextViewModel(DecorationTextFragment decorationTextFragment, TextEditorViewModel viewModel) {
        decorationTextFragment.editorTextViewModel = viewModel;
    }

    /**
     * A TextMenuViewModel goes into the field named textFontViewModel; that fragment field must be
     * non-private for this direct assignment to compile.
     */
    public static void injectTextFontViewModel(DecorationTextFragment decorationTextFragment, TextMenuViewModel viewModel) {
        decorationTextFragment.textFontViewModel = viewModel;
    }
}
