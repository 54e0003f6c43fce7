/* Stand-in for the OpenFeint online leaderboard and achievement service (not available here): it reports no network, so MrGame takes its offline branches. */
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {
    public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> settings) {}
}
