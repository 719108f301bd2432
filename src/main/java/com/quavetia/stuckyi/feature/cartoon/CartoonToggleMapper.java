/*
 * RxJava Function that passes the incoming Boolean, together with the stored value and key, to
 * CartoonProcessor.applyInvalidStickerRemoval, then returns the stored value unchanged. If that
 * call throws CartoonStickerException, nothing is returned and the error propagates.
 */
package com.quavetia.stuckyi.feature.cartoon;

import io.reactivex.functions.Function;

public final class CartoonToggleMapper implements Function {
    public final String value;
    public final String key;

    public CartoonToggleMapper(String value, String key) {
        this.value = value;
        this.key = key;
    }

    @Override
    public final Object apply(Object obj) throws CartoonStickerException {
        String value = this.value;
        CartoonProcessor.applyInvalidStickerRemoval(value, key, (Boolean) obj);
        return value;
    }
}
