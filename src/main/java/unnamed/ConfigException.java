/*
 * Checked exception keeping only its message; the config source is checked but never stored.
 */
package unnamed;

public final class ConfigException extends Exception {
    public ConfigException(String message, final ConfigSource configSource) {
        super(message);
        ArgumentChecks.check(configSource);
    }
}
