package unnamed;

/**
 * A message field kept unparsed; FieldMessage does not size it.
 */
public class LazyValue {
}
