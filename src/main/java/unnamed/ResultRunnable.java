/*
 * Holds the callback, the code and the outcome, all fixed at construction, so the choice between
 * cancel, error and success can run later on whatever thread runs it.
 */
package unnamed;

/**
 * Passes a finished outcome on to callback: cancelled, failed or succeeded as outcome was. code
 * names the caller's site.
 */
public final class ResultRunnable implements Runnable {
    public final ResultCallback callback;
    public final int code;
    public final Outcome outcome;

    public ResultRunnable(ResultCallback callback, int code, Outcome outcome) {
        this.callback = callback;
        this.code = code;
        this.outcome = outcome;
    }

    @Override
    public final void run() {
        // cancelled is checked first, so a cancelled outcome never reaches onError or onSuccess.
        // The cancel goes to the callback's own callback field, not to the ResultCallback itself.
        if (outcome.cancelled) {
            callback.callback.cancel();
        } else if (outcome.error != null) {
            callback.onError(outcome.error);
        } else {
            callback.onSuccess(outcome.result);
        }
    }
}
