/*
 * Bridges an Outcome-based completion to a callback Outcome. In mode 0 it fetches a value from the
 * source and either succeeds, fails or cancels the callback; any other mode hands the outcome to a
 * ResultRunnable. The success and error hooks settle the callback directly.
 */
package unnamed;

public final class ResultCallback implements ResultListener, SuccessListener, ErrorListener {
    public final int mode;
    public final Source source;
    public final Outcome callback;

    public ResultCallback(Source source, Outcome callback, int mode) {
        this.mode = mode;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final void onResult(Outcome result) {
        switch (mode) {
          case 0:
            // A cancelled outcome cancels the callback without fetching anything.
            if (result.cancelled) {
                this.callback.cancel();
                return;
            }

            Object value;
            try {
                value = ((Fetcher) this.source).fetch(result);
            } catch (FetchException fetchException) {
                // A FetchException that wraps an Exception fails the callback with that cause; one
                // with no cause or a non-Exception cause fails with the FetchException itself.
                if (fetchException.getCause() instanceof Exception) {
                    var ex = (Exception) fetchException.getCause();
                    this.callback.fail(ex);
                } else {
                    this.callback.fail(fetchException);
                }
                return;
            } catch (Exception ex) {
                this.callback.fail(ex);
                return;
            }
            this.callback.succeed(value);

            return;
          default:
            // Any mode other than 0 builds a ResultRunnable from this callback, 11 and the
            // outcome, and runs it on the calling thread.
            new ResultRunnable(this, 11, result).run();
            return;
        }
    }

    @Override
    public void onSuccess(Object result) {
        callback.succeed(result);
    }

    @Override
    public void onError(Exception e) {
        callback.fail(e);
    }
}
