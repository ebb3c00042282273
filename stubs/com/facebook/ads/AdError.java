package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network: why an ad did not load.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
