/* Stand-in for the OpenFeint online leaderboard and achievement service (not available here): it reports no network, so MrGame takes its offline branches. */
package com.openfeint.api.resource;

import java.util.List;

public class Leaderboard {
    public static class ListCB { public void onSuccess(List<Leaderboard> list) {} public void onFailure(String reason) {} }
    public interface GetScoresCB { void onSuccess(List<Score> scores); void onFailure(String reason); }

    public List<Score> highScores;
    public Score localUserScore;
    private final String id;

    public Leaderboard(String resourceID) { id = resourceID; }

    public static void list(ListCB cb) { cb.onFailure("no network"); }

    public String resourceID() { return id; }

    public void getScores(GetScoresCB cb) { cb.onFailure("no network"); }

    public void getFriendScores(GetScoresCB cb) { cb.onFailure("no network"); }
}
