/*
 * Callback that receives an exception reported by the caller.
 */
package unnamed;

public interface ErrorListener {
    void onError(Exception e);
}
