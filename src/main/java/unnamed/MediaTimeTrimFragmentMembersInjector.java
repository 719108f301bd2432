/*
 * Dagger members injector for MediaTimeTrimFragment. The fragment's fields are set by the static
 * inject methods, which assign the given objects directly to those fields; they must therefore
 * stay accessible from this package. Each method sets exactly one field and does no checking, so a
 * null argument is stored as null.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;

import dagger.MembersInjector;

public final class MediaTimeTrimFragmentMembersInjector implements MembersInjector<MediaTimeTrimFragment> {

    @Override
    public void injectMembers(MediaTimeTrimFragment instance) {
        // Members are set through the static inject methods below.
    }

    /**
     * Overwrites whatever value the field already holds; calling it again replaces the dispatcher.
     */
    public static void injectAnalyticsDispatcher(MediaTimeTrimFragment instance, AnalyticsDispatcher analyticsDispatcher) {
        instance.analyticsDispatcher = analyticsDispatcher;
    }

    public static void injectEditorViewModel3(MediaTimeTrimFragment trimFragment, EditorViewModel3 editorViewModel3) {
        trimFragment.editorViewModel3 = editorViewModel3;
    }

    public static void injectEditorViewModel2(MediaTimeTrimFragment trimFragment, EditorViewModel2 editorViewModel2) {
        trimFragment.editorViewModel2 = editorViewModel2;
    }

    /**
     * The parameter name differs from the field, but the value goes into stickerTrimViewModel.
     */
    public static void injectStickerTrimViewModel(MediaTimeTrimFragment trimFragment, StickerTrimViewModel summaryViewModel) {
        trimFragment.stickerTrimViewModel = summaryViewModel;
    }
}
