package com.quavetia.stuckyi.presentation.editor;

import com.linecorp.kuru.KuruEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in: the Kuru engine's native handle, which its no-op natives leave at 0 (no engine);
 * scenes count as built only on an engine. Needs instrumentedPackages = "com.linecorp.kuru".
 */
@Implements(KuruEngine.class)
public class ShadowKuruEngineHandle {

    @Implementation
    protected static long createEngine() {
        return 1L;
    }
}
