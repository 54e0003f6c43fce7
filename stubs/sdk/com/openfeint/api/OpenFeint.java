/* Stand-in for the OpenFeint online leaderboard and achievement service (not available here): it reports no network, so MrGame takes its offline branches. */
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint {
    public static void initializeWithoutLoggingIn(Context ctx, OpenFeintSettings settings, OpenFeintDelegate delegate) {}

    public static boolean isNetworkConnected() { return false; }

    public static boolean isUserLoggedIn() { return false; }

    public static void login() {}

    public static void unDecline() {}

    public static void logoutUser() {}

    public static CurrentUser getCurrentUser() { return null; }
}
