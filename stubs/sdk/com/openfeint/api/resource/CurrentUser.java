/* Stand-in for the OpenFeint online leaderboard and achievement service (not available here): it reports no network, so MrGame takes its offline branches. */
package com.openfeint.api.resource;

public class CurrentUser extends User {
}
