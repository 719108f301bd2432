/*
 * Fills the five injected fields of a MediaLoaderFragment: the content resolver, the storage
 * permission manager, the Glide request manager, the scheme router and the media picker view
 * model. The component creates one injector through create, and each injectMembers call asks every
 * provider once and passes the result to a static setter that assigns one field. The setters are
 * public and static, so component code can assign a single field without holding the injector.
 */
package com.quavetia.stuckyi.presentation.loader;

import javax.inject.Provider;

import android.content.ContentResolver;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.StoragePermissionManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

public final class ResolverInjector implements MembersInjector<MediaLoaderFragment> {
    private final Provider<ContentResolver> contentResolverProvider;
    private final Provider<StoragePermissionManager> storagePermissionManagerProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;
    private final Provider<MediaPickerViewModel> mediaPickerViewModelProvider;

    public ResolverInjector(Provider<ContentResolver> contentResolverProvider, Provider<StoragePermissionManager> storagePermissionManagerProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<MediaPickerViewModel> mediaPickerViewModelProvider) {
        this.contentResolverProvider = contentResolverProvider;
        this.storagePermissionManagerProvider = storagePermissionManagerProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
        this.mediaPickerViewModelProvider = mediaPickerViewModelProvider;
    }

    @Override
    public void injectMembers(MediaLoaderFragment instance) {
        // Fields are written in a fixed order, resolver first and view model last; a provider that
        // throws leaves the fields after it unset while the ones before it stay assigned.
        injectContentResolver(instance, contentResolverProvider.get());
        injectComponent(instance, storagePermissionManagerProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
        injectScheme(instance, schemeRouter2Provider.get());
        injectViewModel(instance, mediaPickerViewModelProvider.get());
    }

    public static ResolverInjector create(Provider<ContentResolver> contentResolverProvider, Provider<StoragePermissionManager> storagePermissionManagerProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<MediaPickerViewModel> mediaPickerViewModelProvider) {
        return new ResolverInjector(contentResolverProvider, storagePermissionManagerProvider, requestManagerProvider, schemeRouter2Provider, mediaPickerViewModelProvider);
    }

    
    public static void injectContentResolver(MediaLoaderFragment mediaLoaderFragment, ContentResolver contentResolver) {
        mediaLoaderFragment.contentResolver = contentResolver;
    }
    
    /**
     * Despite its name, this setter stores the permission manager in the field permissionMediator.
     */
    public static void injectComponent(MediaLoaderFragment mediaLoaderFragment, StoragePermissionManager storagePermissionManager) {
        mediaLoaderFragment.permissionMediator = storagePermissionManager;
    }
    
    public static void injectRequestManager(MediaLoaderFragment mediaLoaderFragment, RequestManager requestManager) {
        mediaLoaderFragment.requestManager = requestManager;
    }
    
    /**
     * The router goes into the field named scheme.
     */
    public static void injectScheme(MediaLoaderFragment mediaLoaderFragment, SchemeRouter2 schemeRouter2) {
        mediaLoaderFragment.scheme = schemeRouter2;
    }
    
    /**
     * The media picker view model is stored in videoLoaderViewModel, the same field name
     * VideoLoaderFragment uses for it.
     */
    public static void injectViewModel(MediaLoaderFragment mediaLoaderFragment, MediaPickerViewModel mediaPickerViewModel) {
        mediaLoaderFragment.videoLoaderViewModel = mediaPickerViewModel;
    }
}
