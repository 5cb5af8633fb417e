/*
 * Immutable pair of x and y distances in integer units.
 */
package unnamed;

public final class Offset {
    public final int dx;
    public final int dy;

    public Offset(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
