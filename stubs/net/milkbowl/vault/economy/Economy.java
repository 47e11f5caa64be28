package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for Vault's Economy service: the two members the plugin's Vault hook calls.
 */
public interface Economy {
    double getBalance(OfflinePlayer player);

    String format(double amount);
}
