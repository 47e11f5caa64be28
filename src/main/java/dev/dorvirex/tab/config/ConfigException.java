/*
 * Unchecked error that ConfigManager throws when a config file cannot be read, validated, backed
 * up or saved.
 */
package dev.dorvirex.tab.config;

import java.io.Serial;

public final class ConfigException extends RuntimeException {

    @Serial
    private static final long serialVersionUID = 1L;

    public ConfigException(final String message) {
        super(message);
    }
}
