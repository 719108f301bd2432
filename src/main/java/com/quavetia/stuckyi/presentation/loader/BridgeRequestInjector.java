package com.quavetia.stuckyi.presentation.loader;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

/**
 * Each static setter writes exactly one field of VideoLoaderFragment and does not depend on the
 * others. A null argument is stored as given.
 */
public final class BridgeRequestInjector implements MembersInjector<VideoLoaderFragment> {
    
    public static void injectBridge(VideoLoaderFragment videoLoaderFragment, BridgeViewModel bridgeViewModel) {
        videoLoaderFragment.bridgeViewModel = bridgeViewModel;
    }
    
    public static void injectRequestManager(VideoLoaderFragment videoLoaderFragment, RequestManager requestManager) {
        videoLoaderFragment.requestManager = requestManager;
    }
    
    /**
     * The MediaPickerViewModel is stored in videoLoaderViewModel, not in a field named after its
     * type.
     */
    public static void injectViewModel(VideoLoaderFragment videoLoaderFragment, MediaPickerViewModel mediaPickerViewModel) {
        videoLoaderFragment.videoLoaderViewModel = mediaPickerViewModel;
    }
}
