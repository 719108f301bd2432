/*
 * Wraps one fixed GLDisplayObject as a Callable. call() passes it to
 * TemplateLoader.passDisplayObject and then returns that same object.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.ui.decoration.GLDisplayObject;

import java.util.concurrent.Callable;

public final class GLDisplayObjectCallable implements Callable {
    public final GLDisplayObject displayObject;

    public GLDisplayObjectCallable(GLDisplayObject displayObject) {
        this.displayObject = displayObject;
    }

    @Override
    public final Object call() {
        GLDisplayObject displayObject = this.displayObject;
        // Anything passDisplayObject throws propagates out of call(), and the object is not
        // returned in that case.
        TemplateLoader.passDisplayObject(displayObject);
        return displayObject;
    }
}
