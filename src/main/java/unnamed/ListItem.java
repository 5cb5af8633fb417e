package unnamed;

/** An entry of a ConfigSource. */
public interface ListItem {
}
