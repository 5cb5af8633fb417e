/*
 * Holds a transform matrix and a released flag; release only records that it was called.
 */
package unnamed;

import android.graphics.Matrix;

import org.webrtc.VideoFrame;

/** A texture frame; transform maps texture coordinates (0..1) to where they are sampled. */
public final class TextureBuffer implements VideoFrame.Buffer {
    public final Matrix transform;
    public boolean released;

    public TextureBuffer(Matrix transform) {
        this.transform = transform;
    }

    @Override
    public void release() {
        released = true;
    }
}
