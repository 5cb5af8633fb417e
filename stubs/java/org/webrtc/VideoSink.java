// Stand-in for the WebRTC Android library, which this project does not have; written from the app's calls.
package org.webrtc;

import unnamed.CapturedFrame;

public interface VideoSink {
    /**
     * WebRTC's takes VideoFrame.
     */
    void onFrame(CapturedFrame frame);
}
