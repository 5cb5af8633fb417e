package unnamed;

/**
 * Where a ResultCallback gets its value; see Fetcher.
 */
public interface Source {
}
