/* Stand-in for the OpenFeint online leaderboard and achievement service (not available here): it reports no network, so MrGame takes its offline branches. */
package com.openfeint.api.resource;

import java.util.List;

public class Achievement {
    public interface ListCB { void onSuccess(List<Achievement> list); void onFailure(String reason); }
    public interface UnlockCB { void onSuccess(boolean newUnlock); void onFailure(String reason); }

    public boolean isUnlocked;
    private String id;

    public static void list(ListCB cb) { cb.onFailure("no network"); }

    public String resourceID() { return id; }

    public void unlock(UnlockCB cb) { cb.onFailure("no network"); }
}
