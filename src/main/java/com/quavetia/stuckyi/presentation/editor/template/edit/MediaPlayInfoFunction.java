/*
 * RxJava mapper bound to one MediaPlayInfo. Each Boolean it receives goes with that info to
 * TemplateLoader.passMediaPlayInfo, and the info is emitted instead of the Boolean, whether the
 * flag is true or false.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.MediaPlayInfo;


public final class MediaPlayInfoFunction implements Function {
  public final MediaPlayInfo target;

  public MediaPlayInfoFunction(MediaPlayInfo target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    MediaPlayInfo target = this.target;
    // Checks the flag and passes the captured play info on.
    TemplateLoader.passMediaPlayInfo(target, (Boolean) p1);
    return target;
  }
}
