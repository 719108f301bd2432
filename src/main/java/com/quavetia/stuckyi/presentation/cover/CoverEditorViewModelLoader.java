/*
 * Supplies an EditorViewModel2 by passing the Fragment and ViewModelFactory from its Providers to
 * CoverViewModelModule.provideTemplateViewModel. A null result throws NullPointerException with
 * the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CoverEditorViewModelLoader implements Factory<EditorViewModel2> {
    public CoverEditorViewModelLoader(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public EditorViewModel2 get() {
        return provideEditorViewModelFromHost(fragment.get(), factory.get());
    }

    /**
     * Uses CoverViewModelModule, whereas CoverEditorViewModelProvider uses CoverViewModelModule3
     * for the same type. Check which factory is wired when tracing an editor view model.
     */
    public static EditorViewModel2 provideEditorViewModelFromHost(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule.provideTemplateViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
