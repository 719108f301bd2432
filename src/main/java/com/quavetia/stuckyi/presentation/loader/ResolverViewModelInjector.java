/*
 * Fills the content resolver and media picker view model fields of a MediaListFragment, fetching
 * both from providers on each injectMembers call and assigning them through static setters that
 * generated code can also call one at a time.
 */
package com.quavetia.stuckyi.presentation.loader;

import javax.inject.Provider;

import android.content.ContentResolver;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

public final class ResolverViewModelInjector implements MembersInjector<MediaListFragment> {
    private final Provider<ContentResolver> contentResolverProvider;
    private final Provider<MediaPickerViewModel> mediaPickerViewModelProvider;

    public ResolverViewModelInjector(Provider<ContentResolver> contentResolverProvider, Provider<MediaPickerViewModel> mediaPickerViewModelProvider) {
        this.contentResolverProvider = contentResolverProvider;
        this.mediaPickerViewModelProvider = mediaPickerViewModelProvider;
    }

    @Override
    public void injectMembers(MediaListFragment instance) {
        // The resolver is assigned before the view model; if the second provider throws, the
        // fragment keeps the resolver but gets no view model.
        injectContentResolver(instance, contentResolverProvider.get());
        injectViewModel(instance, mediaPickerViewModelProvider.get());
    }

    public static ResolverViewModelInjector create(Provider<ContentResolver> contentResolverProvider, Provider<MediaPickerViewModel> mediaPickerViewModelProvider) {
        return new ResolverViewModelInjector(contentResolverProvider, mediaPickerViewModelProvider);
    }

    
    public static void injectContentResolver(MediaListFragment mediaListFragment, ContentResolver contentResolver) {
        mediaListFragment.contentResolver = contentResolver;
    }
    
    /**
     * In this fragment the view model goes into a field named plainly viewModel.
     */
    public static void injectViewModel(MediaListFragment mediaListFragment, MediaPickerViewModel mediaPickerViewModel) {
        mediaListFragment.viewModel = mediaPickerViewModel;
    }
}
