package unnamed;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

/**
 * Each static method assigns one view model to a field of the given fragment, replacing whatever
 * that field held before.
 */
public final class ViewModelMembersInjector4 implements MembersInjector<DecorationTextFragment> {
    public static void injectEditorTextViewModel(DecorationTextFragment decorationTextFragment, TextEditorViewModel viewModel) {
        decorationTextFragment.editorTextViewModel = viewModel;
    }

    public static void injectTextFontViewModel(DecorationTextFragment decorationTextFragment, TextMenuViewModel viewModel) {
        decorationTextFragment.textFontViewModel = viewModel;
    }
}
