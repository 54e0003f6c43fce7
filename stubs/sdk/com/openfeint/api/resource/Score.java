/* Stand-in for the OpenFeint online leaderboard and achievement service (not available here): it reports no network, so MrGame takes its offline branches. */
package com.openfeint.api.resource;

public class Score {
    public interface SubmitToCB { void onSuccess(boolean newHighScore); void onFailure(String reason); }

    public long score;
    public int rank;
    public User user;

    public Score(long score) { this.score = score; }

    public void submitTo(Leaderboard board, SubmitToCB cb) {
        if (cb != null) cb.onFailure("no network");
    }
}
