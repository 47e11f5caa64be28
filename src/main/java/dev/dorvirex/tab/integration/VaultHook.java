/*
 * Reads player balances from the economy provider registered through the Vault API, using
 * reflection so Vault stays optional. refresh resolves the provider and its getBalance and format
 * methods. balance invokes them and falls back to a local number format, or to n/a when the hook
 * is off or the lookup fails. clear resets all three fields, and refresh calls it first.
 */
package dev.dorvirex.tab.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;

public final class VaultHook {
    private final PluginManager plugins;
    private final ServicesManager services;
    private final Logger logger;
    /**
     * Used only when the provider's format returns something other than a String. In an English
     * locale this pattern turns 1234.5 into 1,234.50.
     */
    private final DecimalFormat fallbackFormat = new DecimalFormat("#,##0.00");
    private Object economy;
    private Method getBalance;
    private Method format;

    public VaultHook(PluginManager plugins, ServicesManager services, Logger logger) {
        this.plugins = plugins;
        this.services = services;
        this.logger = logger;
    }

    public boolean refresh() {
        clear();
        if (!plugins.isPluginEnabled("Vault")) {
            return false;
        }
        Plugin vaultPlugin = plugins.getPlugin("Vault");
        if (vaultPlugin == null) {
            return false;
        }

        ClassLoader classLoader = vaultPlugin.getClass().getClassLoader();
        try {
            Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy", true, classLoader);
            // Vault being enabled is not enough: an economy plugin must also have registered a
            // provider, or the hook stays off.
            RegisteredServiceProvider<?> registration = services.getRegistration(economyClass);
            if (registration == null) {
                logger.warning("Vault is present but no Economy provider is registered");
                return false;
            }
            economy = registration.getProvider();
            getBalance = economyClass.getMethod("getBalance", OfflinePlayer.class);
            // Both methods are taken from the Economy interface, so they can be invoked on any
            // provider implementation.
            format = economyClass.getMethod("format", double.class);
            return true;
        } catch (ReflectiveOperationException exception) {
            logger.warning("Vault is present but Dorvirex TAB could not hook Economy: " + exception.getMessage());
            // clear resets anything set before the failure. For example, economy may already be
            // assigned when a method lookup fails, and enabled() must then report false.
            clear();
            return false;
        }
    }

    public void clear() {
        economy = null;
        getBalance = null;
        format = null;
    }

    public boolean enabled() {
        return economy != null;
    }

    public String balance(Player player) {
        if (economy == null) {
            return "n/a";
        }
        try {
            // The online player is passed as the OfflinePlayer argument, which a Player also is.
            Object value = getBalance.invoke(economy, player);
            // A non-numeric result counts as a balance of zero before formatting.
            double balance = value instanceof Number number ? number.doubleValue() : 0.0D;
            Object formatted = format.invoke(economy, balance);
            return formatted instanceof String string ? string : fallbackFormat.format(balance);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            logger.log(Level.WARNING, "Vault balance lookup failed for " + player.getName(), exception);
            // Callers get the same n/a when the lookup fails as when the hook is off.
            return "n/a";
        }
    }
}
