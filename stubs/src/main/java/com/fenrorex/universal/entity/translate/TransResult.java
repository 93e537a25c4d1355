/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.entity.translate;

public class TransResult {
    private final int sessionId;
    private final String from;
    private final String to;
    private final int state;
    private final String message;
    private final Result[] results;

    public TransResult(int sessionId, String from, String to, int state, String message, Result[] results) {
        this.sessionId = sessionId;
        this.from = from;
        this.to = to;
        this.state = state;
        this.message = message;
        this.results = results;
    }

    public int getState() { return state; }

    public Result[] getResults() { return results; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("session " + sessionId + " " + from + "->" + to + " state " + state);
        for (Result r : results) {
            if (r != null) sb.append("\n  src: ").append(r.getSrc()).append("\n  dst: ").append(r.getDst());
        }
        return sb.toString();
    }
}
