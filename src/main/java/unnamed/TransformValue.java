package unnamed;

/**
 * A value that a ValueTransform maps to another.
 */
public interface TransformValue {
}
