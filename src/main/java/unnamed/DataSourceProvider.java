package unnamed;

/** A data source made by a DataSourceFactory. */
public interface DataSourceProvider {
}
