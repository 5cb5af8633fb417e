// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

/** An already completed result: a value or an exception. */
public class GeckoResult<T> {
    /**
     * These are kept but never read in this stub; GeckoView's GeckoResult hands them to callers
     * through then and poll.
     */
    private final T value;
    private final Throwable exception;

    private GeckoResult(T value, Throwable exception) {
        this.value = value;
        this.exception = exception;
    }

    public static <U> GeckoResult<U> fromValue(U value) {
        return new GeckoResult<>(value, null);
    }

    public static <U> GeckoResult<U> fromException(Throwable exception) {
        return new GeckoResult<>(null, exception);
    }

    @SuppressWarnings("unchecked")
    public static <T, U> GeckoResult<U> mapValue(OnValueMapper<T, U> mapper, Object value) {
        try {
            return fromValue(mapper.onValue((T) value));
        } catch (Throwable t) {
            return fromException(t);
        }
    }

    public static <V> GeckoResult<V> mapException(OnExceptionMapper<V> mapper, Throwable exception) {
        try {
            return fromValue(mapper.onException(exception));
        } catch (Throwable t) {
            return fromException(t);
        }
    }

    public interface OnValueListener<T, U> {
        GeckoResult<U> onValue(T value) throws Throwable;
    }

    public interface OnExceptionListener<V> {
        GeckoResult<V> onException(Throwable exception) throws Throwable;
    }

    public interface OnValueMapper<T, U> {
        U onValue(T value) throws Throwable;
    }

    public interface OnExceptionMapper<V> {
        V onException(Throwable exception) throws Throwable;
    }
}
