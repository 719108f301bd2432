/*
 * Callable that holds a MediaPlayInfo, a TrackContentsIOS, a TemplateFileMaker and a
 * TemplateTrimTracker and, when call() runs, hands all four to the static
 * TemplateFileMaker.applyTrack in that order.
 */
package com.quavetia.stuckyi.template;

import com.quavetia.plugin.media.model.MediaPlayInfo;
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS;

import java.util.concurrent.Callable;

public final class TrackContentsFileCallable implements Callable {
    public final MediaPlayInfo mediaPlayInfo;
    public final TrackContentsIOS trackContents;
    public final TemplateFileMaker templateFileMaker;
    public final TemplateTrimTracker trimTracker;

    public TrackContentsFileCallable(MediaPlayInfo mediaPlayInfo, TrackContentsIOS trackContentsIOS, TemplateFileMaker templateFileMaker, TemplateTrimTracker templateTrimTracker) {
        this.mediaPlayInfo = mediaPlayInfo;
        this.trackContents = trackContentsIOS;
        this.templateFileMaker = templateFileMaker;
        this.trimTracker = templateTrimTracker;
    }

    @Override
    public final Object call() {
        MediaPlayInfo mediaPlayInfo = this.mediaPlayInfo;
        TrackContentsIOS trackContentsIOS = this.trackContents;
        TemplateFileMaker.applyTrack(mediaPlayInfo, trackContentsIOS, this.templateFileMaker, this.trimTracker);
        // The result is the TrackContentsIOS passed in; mediaPlayInfo and the tracker are used
        // only as arguments to applyTrack.
        return trackContentsIOS;
    }
}
