/*
 * Opens a sample from a deep link once the sample list has loaded. A null or empty list keeps it
 * waiting. On the first non-empty list it launches MediaActivity if the content is known, logs
 * SCHEME_SAMPLE and then unsubscribes. The action must be a SchemeAction.MoveSample, or the casts
 * throw ClassCastException.
 */
package com.quavetia.stuckyi.presentation.project

import androidx.lifecycle.Observer
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import unnamed.EventTracker
import unnamed.AnalyticsParam
import unnamed.ListItemModel

class MoveSampleObserver internal constructor(
    val outer: ProjectFragment,
    val action: SchemeAction,
) : Observer<List<ListItemModel.SampleProjectItem>?> {

    override fun onChanged(t: List<ListItemModel.SampleProjectItem>?) {
        // Keep observing until the sample list has been loaded
        if (t.isNullOrEmpty()) {
            return
        }
        // The lookup key here is contentId, and a null contentId is treated as 0L.
        if (outer.sampleProjectViewModel.containsProject((action as SchemeAction.MoveSample).contentId ?: 0L)) {
            MediaActivity.launchSample(outer.context!!, true, (action as SchemeAction.MoveSample).contentId ?: 0L, outer.resultLauncher)
            outer.analyticsExecutor.logEvent(
                eventType = EventTracker.EventType.SCHEME_SAMPLE,
                param = AnalyticsParam(
                    contentId = (action as SchemeAction.MoveSample).contentId,
                )
            )
        }
        // Removing itself after any non-empty list means an unknown id is simply dropped rather
        // than retried.
        outer.sampleProjectViewModel.sampleListLiveData.removeObserver(this)
    }
}
