/*
 * Supplies an EditorViewModel2 by calling CoverViewModelModule3.provideEditorViewModel with the
 * Fragment and ViewModelFactory read from its Providers. A null result is rejected with a
 * NullPointerException and the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CoverEditorViewModelProvider implements Factory<EditorViewModel2> {
    public CoverEditorViewModelProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public EditorViewModel2 get() {
        // Reads fragment, then factory, on every call, and keeps nothing between calls. The other
        // EditorViewModel2 source for the cover screen is CoverEditorViewModelLoader.
        return provideEditorViewModel(fragment.get(), factory.get());
    }

    public static EditorViewModel2 provideEditorViewModel(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
