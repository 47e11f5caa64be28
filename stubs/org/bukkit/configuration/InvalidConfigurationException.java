package org.bukkit.configuration;

/**
 * Stand-in for Bukkit's InvalidConfigurationException: a file that is not valid YAML.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
