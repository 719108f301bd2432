package com.quavetia.stuckyi.presentation.loader

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel

/**
 * The banner rows a picker shows above its media grid, posted together once the stickers they
 * advertise have loaded.
 */
class BannerItems(val items: List<MediaPickerViewModel.TopBannerInfo>)
