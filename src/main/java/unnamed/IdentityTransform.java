/*
 * ValueTransform whose transform hands back its argument unchanged, the same instance, null
 * included.
 */
package unnamed;

public final class IdentityTransform implements ValueTransform {
    @Override // unnamed.ValueTransform
    public final TransformValue transform(TransformValue transformValue) {
        return transformValue;
    }
}
