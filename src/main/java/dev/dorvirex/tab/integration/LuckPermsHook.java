/*
 * Reads a player's primary group, prefix, suffix and weight from LuckPerms through reflection,
 * without compiling against its API. refresh looks up the provider and every needed method once
 * and stores them. userData then invokes that chain (user manager, user, cached data, meta data)
 * on each lookup and keeps each result for two seconds per player UUID. clear drops the API, the
 * methods and the cache together, and refresh calls it first, so a failed hook leaves no partial
 * state.
 */
package dev.dorvirex.tab.integration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class LuckPermsHook {
    private final PluginManager plugins;
    private final Logger logger;
    private Object api;
    private Method getUserManager;
    private Method getUser;
    private Method getPrimaryGroup;
    private Method getCachedData;
    private Method getMetaData;
    private Method getPrefix;
    private Method getSuffix;
    private Method getWeight;
    /**
     * Holds results keyed by player UUID with an absolute expiry time. A later successful lookup
     * overwrites an entry, and clear empties the map.
     */
    private final Map<UUID, CachedUserData> cache = new HashMap<>();

    public LuckPermsHook(PluginManager plugins, Logger logger) {
        this.plugins = plugins;
        this.logger = logger;
    }

    public boolean refresh() {
        clear();
        // Both checks must pass: the plugin manager must report LuckPerms as enabled, and the
        // plugin must be retrievable by name.
        if (!plugins.isPluginEnabled("LuckPerms")) {
            return false;
        }
        Plugin luckPermsPlugin = plugins.getPlugin("LuckPerms");
        if (luckPermsPlugin == null) {
            return false;
        }

        // Resolve the API reflectively so LuckPerms stays an optional dependency
        ClassLoader classLoader = luckPermsPlugin.getClass().getClassLoader();
        try {
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider", true, classLoader);
            api = providerClass.getMethod("get").invoke(null);
            getUserManager = api.getClass().getMethod("getUserManager");
            Object userManager = getUserManager.invoke(api);
            // getUser is taken from the runtime class of the user manager. The user, cached-data
            // and meta-data methods come from the named API interfaces, so they can be invoked on
            // whatever implementation LuckPerms returns.
            getUser = userManager.getClass().getMethod("getUser", UUID.class);

            Class<?> userClass = Class.forName("net.luckperms.api.model.user.User", true, classLoader);
            getPrimaryGroup = userClass.getMethod("getPrimaryGroup");
            getCachedData = userClass.getMethod("getCachedData");

            Class<?> cachedDataClass = Class.forName("net.luckperms.api.cacheddata.CachedDataManager", true, classLoader);
            getMetaData = cachedDataClass.getMethod("getMetaData");

            Class<?> metaDataClass = Class.forName("net.luckperms.api.cacheddata.CachedMetaData", true, classLoader);
            getPrefix = metaDataClass.getMethod("getPrefix");
            getSuffix = metaDataClass.getMethod("getSuffix");
            getWeight = metaDataClass.getMethod("getWeight");
            return true;
        } catch (ReflectiveOperationException exception) {
            logger.warning("LuckPerms is present but Dorvirex TAB could not hook into it: " + exception.getMessage());
            // Any missing class or method leaves the hook off. clear removes whatever fields were
            // already set, so enabled() reports false.
            clear();
            return false;
        }
    }

    public void clear() {
        api = null;
        getUserManager = null;
        getUser = null;
        getPrimaryGroup = null;
        getCachedData = null;
        getMetaData = null;
        getPrefix = null;
        getSuffix = null;
        getWeight = null;
        cache.clear();
    }

    public boolean enabled() {
        return api != null;
    }

    /**
     * Returns null when the hook is off, when LuckPerms has no loaded user, or when reflection
     * fails. Otherwise it serves a cached entry while that entry's expiry is still ahead of now.
     */
    public LuckPermsUserData userData(Player player) {
        if (api == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        CachedUserData cached = cache.get(player.getUniqueId());
        // The comparison is strict. An entry stored at 1000 ms expires at 3000 ms and is reused
        // for lookups up to 2999 ms.
        if (cached != null && cached.expiresAtMillis > now) {
            return cached.data;
        }

        try {
            Object userManager = getUserManager.invoke(api);
            Object user = getUser.invoke(userManager, player.getUniqueId());
            // A null user is not cached, so the next call tries the lookup again.
            if (user == null) {
                return null;
            }
            // stringValue turns a null or non-string result into an empty string, so the record
            // never holds null text.
            String primaryGroup = stringValue(getPrimaryGroup.invoke(user));
            Object cachedData = getCachedData.invoke(user);
            Object metaData = getMetaData.invoke(cachedData);
            LuckPermsUserData data = new LuckPermsUserData(
                    primaryGroup,
                    stringValue(getPrefix.invoke(metaData)),
                    stringValue(getSuffix.invoke(metaData)),
                    weightValue(getWeight.invoke(metaData))
            );
            // Keep the lookup for two seconds
            cache.put(player.getUniqueId(), new CachedUserData(data, now + 2000L));
            return data;
        } catch (IllegalAccessException | InvocationTargetException exception) {
            logger.log(Level.WARNING, "LuckPerms metadata lookup failed for " + player.getName(), exception);
            return null;
        }
    }

    private String stringValue(Object value) {
        return value instanceof String string ? string : "";
    }

    /**
     * Accepts an OptionalInt or any Number. OptionalInt.of(50) gives 50, while OptionalInt.empty()
     * matches neither branch and gives 0, as does any other type.
     */
    private int weightValue(Object value) {
        if (value instanceof OptionalInt optionalInt && optionalInt.isPresent()) {
            return optionalInt.getAsInt();
        }
        if (value instanceof Number number) {
            return number.intValue();
        }
        return 0;
    }

    /**
     * Pairs a result with its expiry time, so one map lookup answers both what the data is and
     * whether it is still fresh.
     */
    private static final class CachedUserData {
        private final LuckPermsUserData data;
        private final long expiresAtMillis;

        private CachedUserData(LuckPermsUserData data, long expiresAtMillis) {
            this.data = data;
            this.expiresAtMillis = expiresAtMillis;
        }
    }
}
