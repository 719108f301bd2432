/*
 * Sets the Glide RequestManager field of a PreviewImageDialog from a provider, reading a value on
 * each injectMembers call and writing it through a static setter that generated code may also call
 * directly.
 */
package com.quavetia.stuckyi.presentation.loader;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class RequestManagerInjector implements MembersInjector<PreviewImageDialog> {
    private final Provider<RequestManager> requestManagerProvider;

    public RequestManagerInjector(Provider<RequestManager> requestManagerProvider) {
        this.requestManagerProvider = requestManagerProvider;
    }

    @Override
    public void injectMembers(PreviewImageDialog instance) {
        // The provider is asked at injection time, so each injected dialog gets whatever the
        // provider returns at that moment.
        injectRequestManager(instance, requestManagerProvider.get());
    }

    public static RequestManagerInjector create(Provider<RequestManager> requestManagerProvider) {
        return new RequestManagerInjector(requestManagerProvider);
    }

    
    public static void injectRequestManager(PreviewImageDialog previewImageDialog, RequestManager requestManager) {
        previewImageDialog.requestManager = requestManager;
    }
}
