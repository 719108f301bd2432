/*
 * An empty Dagger module that only includes ActivityBindingModule's bindings.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import dagger.Module
import unnamed.ActivityBindingModule

@Module(includes = [ActivityBindingModule::class])
abstract class FragmentBindingModule
