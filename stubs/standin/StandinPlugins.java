package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

/**
 * The stand-in server's other plugins, enabled by the console's "plugin NAME", not part of the
 * plugin. LuckPerms registers the real LuckPerms API, answered from the data of "lp NAME GROUP
 * PREFIX SUFFIX WEIGHT" (a player without data is in group default); Vault registers an Economy
 * with the balances of "money NAME AMOUNT"; PlaceholderAPI and any other name are only present.
 */
final class StandinPlugins implements Plugin, Economy {
    private final String name;
    private final Console console;

    private StandinPlugins(String name, Console console) {
        this.name = name;
        this.console = console;
    }

    static void enable(Console console, String name) {
        StandinPlugins plugin = new StandinPlugins(name, console);
        Server server = console.server;
        if (name.equals("LuckPerms")) {
            try {
                Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
                register.setAccessible(true);
                register.invoke(null, plugin.luckPerms(LuckPerms.class, null));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        } else if (name.equals("Vault")) {
            server.getServicesManager().register(Economy.class, plugin, plugin, ServicePriority.Normal);
        }
        server.getPluginManager().plugins.put(name, plugin);
    }

    /**
     * A proxy of one LuckPerms API type that answers the members the plugin's hook calls; user is
     * the LuckPerms data of the user it belongs to.
     */
    private Object luckPerms(Class<?> type, String[] user) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> switch (method.getName()) {
            case "getUserManager" -> luckPerms(UserManager.class, null);
            case "getUser" -> luckPerms(User.class, console.luckPerms.getOrDefault((UUID) args[0], new String[] {"default", null, null, "0"}));
            case "getCachedData" -> luckPerms(CachedDataManager.class, user);
            case "getMetaData" -> luckPerms(CachedMetaData.class, user);
            case "getPrimaryGroup" -> user[0];
            case "getPrefix" -> user[1];
            case "getSuffix" -> user[2];
            case "getWeight" -> Integer.parseInt(user[3]);
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> "LuckPerms " + type.getSimpleName();
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return console.balances.getOrDefault(player.getUniqueId(), 0.0D);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%,.2f", amount);
    }
}
