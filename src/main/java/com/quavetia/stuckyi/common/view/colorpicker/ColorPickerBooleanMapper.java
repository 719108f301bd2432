/*
 * An RxJava mapping function used through its one shared INSTANCE. It casts each item to Boolean,
 * so any other type throws ClassCastException. It then hands the item to
 * ColorPickerViewModel.passThroughBoolean and emits the same object unchanged.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import io.reactivex.functions.Function;

public final class ColorPickerBooleanMapper implements Function {
    public static final ColorPickerBooleanMapper INSTANCE = new ColorPickerBooleanMapper();

    private ColorPickerBooleanMapper() {

    }

    @Override
    public final Object apply(Object target) {
        Boolean mappedTarget = (Boolean) target;
        ColorPickerViewModel.passThroughBoolean(mappedTarget);
        return target;
    }
}
