package com.norvilor.finalelimination.resources;

public final class R {
    public static final class xml {
        public static final int network_security_config = 2131623936;

        private xml() {
        }
    }

    private R() {
    }
}
