/* Stand-in for the old Facebook Android SDK (com.facebook.android), which no reachable registry serves. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) { super(message); }
}
