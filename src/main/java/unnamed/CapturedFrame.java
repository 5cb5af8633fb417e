/*
 * One camera frame as handed to a session's Events listener: the pixel buffer, how far to rotate
 * it and its capture time in nanoseconds.
 */
package unnamed;

import org.webrtc.VideoFrame;

/** rotation: the clockwise degrees that turn the frame upright. */
public final class CapturedFrame {
    public final VideoFrame.Buffer buffer;
    public final int rotation;
    public final long timestampNs;

    public CapturedFrame(VideoFrame.Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }
}
