/*
 * Receives an Outcome through a single method.
 */
package unnamed;

public interface ResultListener {
    void onResult(Outcome result);
}
