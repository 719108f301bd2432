/*
 * Serves LocalPushScheduler instances to Dagger through one shared factory object.
 */
package com.quavetia.stuckyi.presentation.localpush;

import dagger.internal.Factory;

public final class LocalPushFactory implements Factory<LocalPushScheduler> {
    
    /**
     * Built once at class load; the class has no other fields, so every caller can share it.
     */
    private static final LocalPushFactory instance = new LocalPushFactory();
    
    public static LocalPushFactory instance() {
        return instance;
    }
    
    public static LocalPushScheduler newInstance() {
        return new LocalPushScheduler();
    }
    
    @Override
    public LocalPushScheduler get() {
        // Each call builds a new scheduler; this factory keeps none.
        return newInstance();
    }
}
