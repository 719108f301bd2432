/*
 * Ties one TemplateLoader.TemplateTrackData to an RxJava Function. Each Boolean input goes with it
 * to TemplateLoader.passDataFlag, and the captured track data is returned in place of the flag.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;


public final class TemplateTrackDataBooleanConsumer implements Function {
    public final TemplateLoader.TemplateTrackData templateTrackData;

    public TemplateTrackDataBooleanConsumer(TemplateLoader.TemplateTrackData templateTrackData) {
        this.templateTrackData = templateTrackData;
    }

    @Override
    public final Object apply(Object obj) {
        TemplateLoader.TemplateTrackData templateTrackData = this.templateTrackData;
        // An input that is not a Boolean fails this cast with ClassCastException.
        TemplateLoader.passDataFlag(templateTrackData, (Boolean) obj);
        return templateTrackData;
    }
}
