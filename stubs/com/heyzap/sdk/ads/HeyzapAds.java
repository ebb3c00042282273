package com.heyzap.sdk.ads;

/**
 * Stand-in for the Heyzap ad mediation SDK (an ad service, not rebuilt here).
 */
public class HeyzapAds {
    /** Why a native ad did not load. */
    public static class NativeError {
        private final String errorMessage;

        public NativeError(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
