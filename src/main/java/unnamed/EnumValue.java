/*
 * Holds the numeric value of an enum constant.
 */
package unnamed;

public class EnumValue {
    public final int number;

    public EnumValue(int number) {
        this.number = number;
    }
}
