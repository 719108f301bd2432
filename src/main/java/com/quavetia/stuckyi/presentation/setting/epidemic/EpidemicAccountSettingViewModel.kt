/*
 * Returns the stored account set for one platform from AudioRepository. Dagger fills the
 * audioRepository field only after calling the @Inject constructor, so the field is set only on
 * instances that Dagger builds.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import javax.inject.Inject
import unnamed.AudioRepository

/**
 * 전염병 계정 설정 Activity ViewModel
 */

class EpidemicAccountSettingViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var audioRepository: AudioRepository

    fun getEpidemicAccounts(platform: EpidemicChannel.Platform): Set<String> =
        audioRepository.getEpidemicAccounts(platform)
}
