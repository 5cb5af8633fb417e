/*
 * Maps one TransformValue to another through a single method.
 */
package unnamed;

public interface ValueTransform {
    TransformValue transform(TransformValue value);
}
