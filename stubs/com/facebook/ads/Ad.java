package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): an ad that can be
 * released.
 */
public interface Ad {
    void destroy();
}
