/*
 * Keeps the Camera2 session that the texture's frames belong to.
 */
package unnamed;

/** Hands the frames of a Camera2 session's texture to that session. */
public final class Camera2Holder {
    public final CameraV2Session session;

    public Camera2Holder(CameraV2Session session) {
        this.session = session;
    }
}
