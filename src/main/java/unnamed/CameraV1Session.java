/*
 * State of one Camera1 capture: the camera info, the current surface rotation and the listener
 * that receives frames, all tied to the thread that constructed it.
 */
package unnamed;

import android.hardware.Camera;

/** A Camera1 capture session, used on the thread that created it. */
public final class CameraV1Session {
    public interface Events {
        void onFrame(CameraV1Session session, CapturedFrame frame);
    }

    public final Camera.CameraInfo cameraInfo;
    public final Events events;
    public final Thread thread = Thread.currentThread();
    /** A Surface.ROTATION_* value. */
    public int surfaceRotation;
    /** 1 while running. */
    public int state = 1;
    public boolean firstFrameLogged;

    public CameraV1Session(Camera.CameraInfo cameraInfo, int surfaceRotation, Events events) {
        this.cameraInfo = cameraInfo;
        this.surfaceRotation = surfaceRotation;
        this.events = events;
    }

    /**
     * Throws IllegalStateException when called from any thread other than the constructing one, so
     * misuse fails at once instead of racing.
     */
    public void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Wrong thread");
        }
    }
}
