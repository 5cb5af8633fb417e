/*
 * Mutable completion record with public fields; complete is the guard, and the other three fields
 * hold what the outcome produced.
 */
package unnamed;

/**
 * The result of some work: it is completed once, by succeed, fail or cancel.
 */
public class Outcome {
    public boolean complete;
    public boolean cancelled;
    public Object result;
    public Exception error;

    public void succeed(Object value) {
        // finish runs first, so a second completion throws before it can overwrite the stored
        // result.
        finish();
        this.result = value;
    }

    public void fail(Exception e) {
        finish();
        this.error = e;
    }

    public void cancel() {
        finish();
        this.cancelled = true;
    }

    private void finish() {
        if (complete) {
            throw new IllegalStateException("Outcome is already complete");
        }
        complete = true;
    }
}
