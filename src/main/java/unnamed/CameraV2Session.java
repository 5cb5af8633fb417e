/*
 * State of one Camera2 capture: facing, sensor orientation, current display rotation and the frame
 * listener, all tied to the thread that constructed it.
 */
package unnamed;

/** A Camera2 capture session, used on the thread that created it. */
public final class CameraV2Session {
    public interface Events {
        void onFrame(CameraV2Session session, CapturedFrame frame);
    }

    public final boolean frontFacing;
    /** The sensor orientation in degrees. */
    public final int orientation;
    public final Events events;
    public final Thread thread = Thread.currentThread();
    /** A Surface.ROTATION_* value. */
    public int displayRotation;
    /** 1 while running. */
    public int state = 1;
    public boolean firstFrameLogged;

    /**
     * displayRotation is a Surface.ROTATION_* constant while orientation is in degrees; convert it
     * with FrameUtils.rotationDegrees before combining the two.
     */
    public CameraV2Session(boolean frontFacing, int orientation, int displayRotation, Events events) {
        this.frontFacing = frontFacing;
        this.orientation = orientation;
        this.displayRotation = displayRotation;
        this.events = events;
    }

    /**
     * Throws IllegalStateException on any thread other than the constructing one.
     */
    public void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Wrong thread");
        }
    }
}
