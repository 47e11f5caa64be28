/*
 * Expands {id} tokens in text into per-player values, then passes the text to PlaceholderAPI when
 * that plugin is enabled. resolveText scans for tokens, resolve serves each one from the session
 * cache or computes it through resolveBuiltIn and caches it for the rule's interval, and
 * applyPlaceholderApi calls setPlaceholders through reflection. applySnapshot replaces rules,
 * animations and the slow-resolution threshold and looks the PlaceholderAPI method up again, as
 * enable also does.
 */
package dev.dorvirex.tab.placeholder;

import dev.dorvirex.tab.DorvirexTabPlugin;
import dev.dorvirex.tab.bootstrap.PluginService;
import dev.dorvirex.tab.config.AnimationDefinition;
import dev.dorvirex.tab.config.ConfigSnapshot;
import dev.dorvirex.tab.config.PlaceholderRule;
import dev.dorvirex.tab.integration.IntegrationRegistry;
import dev.dorvirex.tab.integration.LuckPermsUserData;
import dev.dorvirex.tab.layout.GroupResolver;
import dev.dorvirex.tab.layout.ResolvedGroup;
import dev.dorvirex.tab.player.PlayerSession;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Statistic;
import org.bukkit.entity.Player;

public final class PlaceholderEngine implements PluginService {
    private final DorvirexTabPlugin plugin;
    private final GroupResolver groupResolver;
    private final IntegrationRegistry integrations;
    /**
     * Formats TPS with one decimal, e.g. 19.96 becomes "20.0".
     */
    private final DecimalFormat tpsFormat = new DecimalFormat("0.0");

    private volatile Map<String, PlaceholderRule> rules = Map.of();
    private volatile Map<String, AnimationDefinition> animations = Map.of();
    private volatile int slowWarningMillis = 25;
    /**
     * Null when PlaceholderAPI is disabled, could not be found or has failed; text then passes
     * through unexpanded.
     */
    private Method papiSetPlaceholders;

    public PlaceholderEngine(DorvirexTabPlugin plugin, GroupResolver groupResolver, IntegrationRegistry integrations) {
        this.plugin = plugin;
        this.groupResolver = groupResolver;
        this.integrations = integrations;
    }

    @Override
    public void enable() {
        refreshPlaceholderApi();
    }

    @Override
    public void disable() {
        rules = Map.of();
        animations = Map.of();
        papiSetPlaceholders = null;
    }

    public void applySnapshot(ConfigSnapshot snapshot) {
        this.rules = snapshot.placeholders();
        this.animations = snapshot.animations();
        this.slowWarningMillis = snapshot.global().slowPlaceholderWarningMillis();
        refreshPlaceholderApi();
    }

    public List<String> animationIds() {
        List<String> ids = new ArrayList<>(animations.keySet());
        ids.sort(String::compareToIgnoreCase);
        return ids;
    }

    // Replaces {id} tokens with built-in values, then hands the result to PlaceholderAPI.
    public String resolveText(Player player, PlayerSession session, String input) {
        if (input.isEmpty()) {
            return "";
        }

        StringBuilder output = new StringBuilder(input.length() + 16);
        int cursor = 0;
        while (cursor < input.length()) {
            int start = input.indexOf('{', cursor);
            if (start < 0) {
                output.append(input, cursor, input.length());
                break;
            }

            // Text after a '{' with no closing '}' is copied verbatim. The id runs to the first
            // '}', so "{a{b}" yields id "a{b"; e.g. "Hi {player}!" becomes "Hi " plus the player's
            // name and "!".
            int end = input.indexOf('}', start + 1);
            if (end < 0) {
                output.append(input, cursor, input.length());
                break;
            }

            output.append(input, cursor, start);
            String id = input.substring(start + 1, end);
            // Unknown ids resolve to an empty string, so the braces and id vanish from the output.
            output.append(resolve(player, session, id));
            cursor = end + 1;
        }

        return applyPlaceholderApi(player, output.toString());
    }

    /**
     * Returns the session's cached value while one is held for this id; otherwise computes, times
     * and caches the result, including the empty string from a failed resolution.
     */
    public String resolve(Player player, PlayerSession session, String id) {
        long now = System.currentTimeMillis();
        String cached = session.cachedPlaceholder(id, now);
        if (cached != null) {
            return cached;
        }

        long started = System.nanoTime();
        String value;
        try {
            value = resolveBuiltIn(player, id);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.WARNING, "Placeholder {" + id + "} failed for " + player.getName(), exception);
            value = "";
        }

        // Elapsed time is truncated to whole milliseconds and compared with the threshold, 25 ms
        // until a snapshot sets it.
        long elapsedMillis = (System.nanoTime() - started) / 1_000_000L;
        if (elapsedMillis >= slowWarningMillis) {
            plugin.getLogger().warning("Slow placeholder {" + id + "} took " + elapsedMillis + "ms for " + player.getName());
        }

        // Cache until the rule's interval (default 20 ticks) has elapsed; one tick is 50 ms.
        PlaceholderRule rule = rules.get(id);
        // E.g. intervalTicks 40 caches for 2000 ms; 0 sets the expiry to the current time.
        int intervalTicks = rule == null ? 20 : rule.intervalTicks();
        session.cachePlaceholder(id, value, now + intervalTicks * 50L);
        return value;
    }

    /**
     * Ids starting with "animation:" select an animation frame; other ids match exactly and
     * case-sensitively, and the group-based ids run a full group resolution on each uncached call.
     */
    private String resolveBuiltIn(Player player, String id) {
        if (id.startsWith("animation:")) {
            return animationFrame(id.substring("animation:".length()));
        }

        return switch (id) {
            case "player" -> player.getName();
            case "display_name" -> player.getDisplayName();
            case "world" -> player.getWorld().getName();
            case "online" -> Integer.toString(plugin.getServer().getOnlinePlayers().size());
            case "max_players" -> Integer.toString(plugin.getServer().getMaxPlayers());
            case "ping" -> Integer.toString(player.getPing());
            // Reads the first entry of the server's TPS array.
            case "tps" -> tpsFormat.format(plugin.getServer().getTPS()[0]);
            case "stat_player_kills" -> Integer.toString(player.getStatistic(Statistic.PLAYER_KILLS));
            case "prefix" -> group(player).prefix();
            case "suffix" -> group(player).suffix();
            case "group" -> group(player).id();
            case "luckperms_group" -> luckPermsGroup(player);
            case "luckperms_prefix" -> luckPermsPrefix(player);
            case "luckperms_suffix" -> luckPermsSuffix(player);
            case "vault_balance" -> integrations.vaultBalance(player);
            default -> "";
        };
    }

    private String animationFrame(String id) {
        AnimationDefinition animation = animations.get(id);
        if (animation == null || animation.frames().isEmpty()) {
            return "";
        }
        // Frame length is intervalTicks times 50 ms but at least 50 ms; e.g. 4 ticks gives 200 ms,
        // so at 1000 ms since the epoch the frame is 5 and, with 3 frames, index 2 is shown.
        long frame = System.currentTimeMillis() / Math.max(50L, animation.intervalTicks() * 50L);
        int index = (int) (frame % animation.frames().size());
        return animation.frames().get(index);
    }

    private ResolvedGroup group(Player player) {
        return groupResolver.resolve(player);
    }

    /**
     * The luckperms_ ids read LuckPerms directly and fall back to the resolved group when no
     * LuckPerms data is available.
     */
    private String luckPermsGroup(Player player) {
        LuckPermsUserData data = integrations.luckPermsData(player);
        return data == null ? group(player).id() : data.primaryGroup();
    }

    private String luckPermsPrefix(Player player) {
        LuckPermsUserData data = integrations.luckPermsData(player);
        return data == null ? group(player).prefix() : data.prefix();
    }

    private String luckPermsSuffix(Player player) {
        LuckPermsUserData data = integrations.luckPermsData(player);
        return data == null ? group(player).suffix() : data.suffix();
    }

    private String applyPlaceholderApi(Player player, String text) {
        Method method = papiSetPlaceholders;
        // Text without '%' skips the reflective call.
        if (method == null || text.indexOf('%') < 0) {
            return text;
        }
        try {
            Object value = method.invoke(null, player, text);
            // A non-String result leaves the text unchanged.
            return value instanceof String string ? string : text;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "PlaceholderAPI failed while resolving text", exception);
            // Any reflective failure, including an exception thrown inside setPlaceholders,
            // unhooks PlaceholderAPI until the next enable or applySnapshot hooks it again.
            papiSetPlaceholders = null;
            return text;
        }
    }

    /**
     * Looks the method up by name so this class loads without PlaceholderAPI on the classpath, and
     * clears the hook when that plugin is not enabled.
     */
    private void refreshPlaceholderApi() {
        if (!plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            papiSetPlaceholders = null;
            return;
        }
        try {
            Class<?> papi = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            papiSetPlaceholders = papi.getMethod("setPlaceholders", Player.class, String.class);
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().warning("PlaceholderAPI is present but could not be hooked: " + exception.getMessage());
            papiSetPlaceholders = null;
        }
    }
}
