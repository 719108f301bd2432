/*
 * Ties one fixed MediaPlayInfo to an RxJava Function. Each Boolean input goes with it to
 * TemplateLoader.passMediaPlayInfoFlag, and the MediaPlayInfo is returned in place of the flag.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.MediaPlayInfo;


public final class MediaPlayInfoBooleanConsumer implements Function {
    public final MediaPlayInfo mediaPlayInfo;

    public MediaPlayInfoBooleanConsumer(MediaPlayInfo mediaPlayInfo) {
        this.mediaPlayInfo = mediaPlayInfo;
    }

    @Override
    public final Object apply(Object obj) {
        MediaPlayInfo mediaPlayInfo = this.mediaPlayInfo;
        // An input that is not a Boolean fails this cast with ClassCastException.
        TemplateLoader.passMediaPlayInfoFlag(mediaPlayInfo, (Boolean) obj);
        return mediaPlayInfo;
    }
}
