package com.quavetia.stuckyi.presentation.loader;

import android.content.ContentResolver;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

/**
 * These are independent field setters for MediaListFragment. None of them checks for null, and
 * they may run in any order.
 */
public final class ResolverViewModelInjector implements MembersInjector<MediaListFragment> {
    
    public static void injectContentResolver(MediaListFragment mediaListFragment, ContentResolver contentResolver) {
        mediaListFragment.contentResolver = contentResolver;
    }
    
    public static void injectViewModel(MediaListFragment mediaListFragment, MediaPickerViewModel mediaPickerViewModel) {
        mediaListFragment.viewModel = mediaPickerViewModel;
    }
}
