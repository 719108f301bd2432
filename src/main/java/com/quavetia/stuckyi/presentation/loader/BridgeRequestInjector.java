/*
 * Fills the three injected fields of a VideoLoaderFragment from Dagger providers. A component
 * builds one injector through create, and each injectMembers call pulls one value from every
 * provider and hands it to a matching static setter. The setters write straight into the
 * fragment's fields, so generated component code can also set a single field without holding an
 * injector.
 */
package com.quavetia.stuckyi.presentation.loader;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

public final class BridgeRequestInjector implements MembersInjector<VideoLoaderFragment> {
    private final Provider<BridgeViewModel> bridgeViewModelProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<MediaPickerViewModel> mediaPickerViewModelProvider;

    public BridgeRequestInjector(Provider<BridgeViewModel> bridgeViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<MediaPickerViewModel> mediaPickerViewModelProvider) {
        this.bridgeViewModelProvider = bridgeViewModelProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.mediaPickerViewModelProvider = mediaPickerViewModelProvider;
    }

    @Override
    public void injectMembers(VideoLoaderFragment instance) {
        // Values are fetched in the order bridge, request manager, view model, and each get
        // happens at this call, so a lazily building provider does its work when the fragment is
        // injected, not when the injector is created.
        injectBridge(instance, bridgeViewModelProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
        injectViewModel(instance, mediaPickerViewModelProvider.get());
    }

    public static BridgeRequestInjector create(Provider<BridgeViewModel> bridgeViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<MediaPickerViewModel> mediaPickerViewModelProvider) {
        return new BridgeRequestInjector(bridgeViewModelProvider, requestManagerProvider, mediaPickerViewModelProvider);
    }

    
    public static void injectBridge(VideoLoaderFragment videoLoaderFragment, BridgeViewModel bridgeViewModel) {
        videoLoaderFragment.bridgeViewModel = bridgeViewModel;
    }
    
    public static void injectRequestManager(VideoLoaderFragment videoLoaderFragment, RequestManager requestManager) {
        videoLoaderFragment.requestManager = requestManager;
    }
    
    public static void injectViewModel(VideoLoaderFragment videoLoaderFragment, MediaPickerViewModel mediaPickerViewModel) {
        // The media picker view model lands in the field named videoLoaderViewModel, not in a
        // field named after its type.
        videoLoaderFragment.videoLoaderViewModel = mediaPickerViewModel;
    }
}
