/*
 * An RxJava mapping function used through its shared INSTANCE. It casts each item to
 * ColorPickerViewModel.ColorAddResult, so any other type throws ClassCastException, and emits the
 * item unchanged.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import io.reactivex.functions.Function;

public final class ColorPickerResultMapper implements Function {

    public static final ColorPickerResultMapper INSTANCE = new ColorPickerResultMapper();

    private ColorPickerResultMapper() {

    }

    @Override
    public final Object apply(Object target) {
        ColorPickerViewModel.ColorAddResult mappedTarget = (ColorPickerViewModel.ColorAddResult) target;
        return target;
    }
}
