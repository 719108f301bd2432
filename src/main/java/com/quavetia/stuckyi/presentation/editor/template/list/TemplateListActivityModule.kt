/*
 * Dagger module for the template list activity that pulls in `ActivityBindingModule`.
 */
package com.quavetia.stuckyi.presentation.editor.template.list

import dagger.Module
import unnamed.ActivityBindingModule

@Module(includes = [ActivityBindingModule::class])
abstract class TemplateListActivityModule
