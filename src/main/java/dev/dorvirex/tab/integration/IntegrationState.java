/*
 * Name and availability of one integration, recorded by the registry's detection pass.
 */
package dev.dorvirex.tab.integration;

public record IntegrationState(String name, boolean enabled) {
}
