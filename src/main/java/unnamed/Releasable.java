/*
 * One method that takes a timestamp and a Payload together.
 */
package unnamed;

public interface Releasable {
    void dispatchTimed(long timestamp, Payload payload);
}
