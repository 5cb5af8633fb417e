/*
 * Supplies a DataSourceProvider whenever asked.
 */
package unnamed;

public interface DataSourceFactory {
    DataSourceProvider createDataSource();
}
