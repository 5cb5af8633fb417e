// Stand-in for the WebRTC Android library, which this project does not have; written from the app's calls.
package org.webrtc;

public class VideoFrame {
    public interface Buffer {
        void release();
    }
}
