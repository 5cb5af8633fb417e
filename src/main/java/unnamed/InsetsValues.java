/*
 * Immutable left, top, right and bottom inset amounts with value equality, converted to and from
 * platform Insets. Creation through of shares one EMPTY instance for all-zero values.
 */
package unnamed;

import android.graphics.Insets;

public final class InsetsValues {
    public static final InsetsValues EMPTY = new InsetsValues(0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsValues(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Edge-by-edge maximum: for example, (1,0,4,2) and (3,0,1,2) give (3,0,4,2); min below works
     * the same way.
     */
    public static InsetsValues max(InsetsValues a, InsetsValues b) {
        return InsetsValues.of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    public static InsetsValues min(InsetsValues a, InsetsValues b) {
        return InsetsValues.of(
                Math.min(a.left, b.left),
                Math.min(a.top, b.top),
                Math.min(a.right, b.right),
                Math.min(a.bottom, b.bottom));
    }

    public static InsetsValues of(int left, int top, int right, int bottom) {
        // The OR of the four values is 0 only when each one is 0, so all-zero results reuse EMPTY
        // while any nonzero value, negatives included, gets a new object.
        if ((left | top | right | bottom) == 0) {
            return EMPTY;
        }
        return new InsetsValues(left, top, right, bottom);
    }

    public static InsetsValues fromPlatform(Insets insets) {
        return InsetsValues.of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public final Insets toPlatformInsets() {
        return InsetsConversions.toPlatform(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match rather than instanceof; the class is final, so the two
        // agree.
        if (o == null || InsetsValues.class != o.getClass()) {
            return false;
        }
        InsetsValues insetsValues = (InsetsValues) o;
        if (bottom != insetsValues.bottom) {
            return false;
        }
        if (left != insetsValues.left) {
            return false;
        }
        if (right != insetsValues.right) {
            return false;
        }
        return top == insetsValues.top;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination in left, top, right, bottom order, consistent with
        // equals.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public final String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + '}';
    }
}
