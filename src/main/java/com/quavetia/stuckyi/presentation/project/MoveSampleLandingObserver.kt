/*
 * Opens a sample from a sample-landing deep link once the sample list has loaded. It waits for a
 * non-empty list. If the view model knows the link's sampleId, it launches MediaActivity and logs
 * the landing analytics, then stops observing. The action must be a
 * SchemeAction.MoveSampleLanding, or each cast throws ClassCastException.
 */
package com.quavetia.stuckyi.presentation.project

import androidx.lifecycle.Observer
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import unnamed.EventTracker
import unnamed.AnalyticsParam
import unnamed.ListItemModel

class MoveSampleLandingObserver internal constructor(
    val outer: ProjectFragment,
    val action: SchemeAction,
) : Observer<List<ListItemModel.SampleProjectItem>?> {

    override fun onChanged(t: List<ListItemModel.SampleProjectItem>?) {
        // Keep observing until the sample list has been loaded
        if (t.isNullOrEmpty()) {
            return
        }
        // A null sampleId is looked up, and launched, as 0L.
        if (outer.sampleProjectViewModel.containsProject((action as SchemeAction.MoveSampleLanding).sampleId ?: 0L)) {
            // context!! throws NullPointerException if the fragment is detached when the list
            // arrives.
            MediaActivity.launchSample(outer.context!!, true, (action as SchemeAction.MoveSampleLanding).sampleId ?: 0L, outer.resultLauncher)
            outer.analyticsExecutor.logEvent(
                eventType = EventTracker.EventType.SCHEME_SAMPLE_LANDING,
                param = AnalyticsParam(
                    sampleId = (action as SchemeAction.MoveSampleLanding).sampleId,
                    landing = (action as SchemeAction.MoveSampleLanding).landing,
                    categoryId = (action as SchemeAction.MoveSampleLanding).categoryId,
                    contentId = (action as SchemeAction.MoveSampleLanding).contentId,
                )
            )
        }
        // This runs whether or not the id was found, so the first non-empty list ends the
        // observation even when nothing opens.
        outer.sampleProjectViewModel.sampleListLiveData.removeObserver(this)
    }
}
