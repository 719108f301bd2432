/*
 * A plain View that only stores the KuruEngineWrapper given to setEngine; it adds no drawing or
 * touch handling.
 */
package com.linecorp.kuru;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TouchView extends View {
    KuruEngineWrapper engine;
    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEngine(KuruEngineWrapper newEngine) {
        engine = newEngine;
    }
}
