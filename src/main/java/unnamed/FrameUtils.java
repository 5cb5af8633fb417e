/*
 * Frame geometry helpers: one combines a texture buffer's matrix with mirroring and rotation, the
 * other turns a display rotation constant into degrees.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.Surface;

public final class FrameUtils {
    private FrameUtils() {}

    /**
     * A new buffer whose transform is buffer's transform combined with a horizontal mirror (when
     * mirror is set) and a rotation by rotation degrees, both about the texture's centre.
     */
    public static TextureBuffer wrapBuffer(TextureBuffer buffer, boolean mirror, int rotation) {
        var m = new Matrix();
        // Pre-operations apply to a point in reverse order: shift the centre to the origin,
        // rotate, mirror, then shift back, so (0.5, 0.5) stays fixed.
        m.preTranslate(0.5f, 0.5f);
        if (mirror) {
            m.preScale(-1f, 1f);
        }
        m.preRotate(rotation);
        m.preTranslate(-0.5f, -0.5f);
        // Copying leaves the input buffer's matrix unchanged, and preConcat makes m act on
        // coordinates before that matrix does.
        var transform = new Matrix(buffer.transform);
        transform.preConcat(m);
        return new TextureBuffer(transform);
    }

    /** Surface.ROTATION_* to degrees; an unknown value counts as ROTATION_0. */
    public static int rotationDegrees(int surfaceRotation) {
        // ROTATION_270 gives 270; any other value, such as an out-of-range one, falls to the
        // default and gives 0.
        switch (surfaceRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
