package com.linecorp.kuru;

/**
 * Wrapper class for values of resource
 *
 */
public final class R {
    private R() {
    }

    public static final class string {
        public final static int app_name = 0x7f110032;

        private string() {}
    }
}
