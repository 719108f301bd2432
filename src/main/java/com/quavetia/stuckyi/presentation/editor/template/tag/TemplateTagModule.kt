/*
 * Dagger module with no own bindings; it only includes ActivityBindingModule.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag

import dagger.Module
import unnamed.ActivityBindingModule

@Module(includes = [ActivityBindingModule::class])
abstract class TemplateTagModule {
}
