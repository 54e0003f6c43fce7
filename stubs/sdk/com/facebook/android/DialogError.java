/* Stand-in for the old Facebook Android SDK (com.facebook.android), which no reachable registry serves. */
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) { super(message); }
}
