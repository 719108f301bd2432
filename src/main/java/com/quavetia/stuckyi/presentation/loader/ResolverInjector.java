package com.quavetia.stuckyi.presentation.loader;

import android.content.ContentResolver;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.StoragePermissionManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

/**
 * These are static field setters for MediaLoaderFragment. None checks for null, and none depends
 * on another, so they may be called in any order.
 */
public final class ResolverInjector implements MembersInjector<MediaLoaderFragment> {
    
    public static void injectContentResolver(MediaLoaderFragment mediaLoaderFragment, ContentResolver contentResolver) {
        mediaLoaderFragment.contentResolver = contentResolver;
    }
    
    /**
     * The StoragePermissionManager is stored in permissionMediator, even though the method is
     * named injectComponent.
     */
    public static void injectComponent(MediaLoaderFragment mediaLoaderFragment, StoragePermissionManager storagePermissionManager) {
        mediaLoaderFragment.permissionMediator = storagePermissionManager;
    }
    
    public static void injectRequestManager(MediaLoaderFragment mediaLoaderFragment, RequestManager requestManager) {
        mediaLoaderFragment.requestManager = requestManager;
    }
    
    public static void injectScheme(MediaLoaderFragment mediaLoaderFragment, SchemeRouter2 schemeRouter2) {
        mediaLoaderFragment.scheme = schemeRouter2;
    }
    
    /**
     * The MediaPickerViewModel is stored in videoLoaderViewModel, so the field name does not
     * follow the type.
     */
    public static void injectViewModel(MediaLoaderFragment mediaLoaderFragment, MediaPickerViewModel mediaPickerViewModel) {
        mediaLoaderFragment.videoLoaderViewModel = mediaPickerViewModel;
    }
}
