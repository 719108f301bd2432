package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.plugin.media.model.MediaPlayInfo;

import unnamed.bj5;

public final class MediaPlayInfoFunction implements bj5 {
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
