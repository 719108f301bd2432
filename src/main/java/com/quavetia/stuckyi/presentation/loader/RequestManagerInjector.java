package com.quavetia.stuckyi.presentation.loader;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class RequestManagerInjector implements MembersInjector<PreviewImageDialog> {
    
    /**
     * This static setter stores the argument with no null check, so a null request manager is kept
     * as given.
     */
    public static void injectRequestManager(PreviewImageDialog previewImageDialog, RequestManager requestManager) {
        previewImageDialog.requestManager = requestManager;
    }
}
