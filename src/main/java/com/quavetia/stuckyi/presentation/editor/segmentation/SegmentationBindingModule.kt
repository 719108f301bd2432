/*
 * Dagger module whose only content is the bindings from ActivityBindingModule.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import dagger.Module
import unnamed.ActivityBindingModule

@Module(
    includes = [
        ActivityBindingModule::class
    ]
)
abstract class SegmentationBindingModule {
}
