/*
 * Copies the bundled YAML resources into the plugin data folder, reads them into one
 * ConfigSnapshot, and writes tab list and scoreboard edits back into layout files. installDefaults
 * copies only missing files, while restoreBundledDefaults backs up and overwrites every default
 * and removes the files in legacyBundledResources. loadSnapshot reads config.yml, messages,
 * layouts, groups, placeholders and animations through load, which turns any read or parse failure
 * into a ConfigException, so one bad file fails the whole snapshot. Layouts are read file by file
 * and then resolved along their inherits chain. Each write or restore first copies the current
 * file into backups with a millisecond timestamp in its name.
 */
package dev.dorvirex.tab.config;

import dev.dorvirex.tab.DorvirexTabPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ConfigManager {

    private final DorvirexTabPlugin plugin;
    /**
     * Paths relative to both the data folder and the plugin jar; the layouts/ entries need their
     * parent directory to exist before a restore can copy them.
     */
    private final String[] defaultResources = {
            "config.yml", "messages.yml", "layouts/default.yml", "layouts/survival.yml",
            "layouts/events.yml", "animations.yml", "groups.yml", "placeholders.yml"
    };
    /**
     * Layout files that restoreBundledDefaults backs up and deletes, so that loadLayouts, which
     * reads every .yml file in layouts, no longer picks them up.
     */
    private final String[] legacyBundledResources = {"layouts/smp.yml", "layouts/pvp.yml"};

    public ConfigManager(final DorvirexTabPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A file that already exists is never overwritten, so edited configs survive; saveResource is
     * only reached for missing files.
     */
    public void installDefaults() {
        for (final String resource : this.defaultResources) {
            final File target = new File(this.plugin.getDataFolder(), resource);
            if (!target.exists()) {
                this.plugin.saveResource(resource, false);
            }
        }
    }

    /**
     * Runs in sequence, and the first failure throws and stops the loop, leaving the files already
     * handled restored and the rest untouched.
     */
    public void restoreBundledDefaults() {
        // Legacy removal runs first, so if it fails, none of the default files has been changed
        // yet.
        backupAndDeleteLegacyDefaults();
        for (final String resource : this.defaultResources) {
            final File target = new File(this.plugin.getDataFolder(), resource);
            if (target.exists()) {
                backup(target);
            }
            // Files.copy does not create missing directories, so for example layouts/ must exist
            // before layouts/default.yml can be written.
            final File parent = target.getParentFile();
            if (parent != null) {
                try {
                    Files.createDirectories(parent.toPath());
                } catch (final IOException exception) {
                    throw new ConfigException("Could not create directory for " + resource + ": " + exception.getMessage());
                }
            }
            // getResource gives null when the jar has no such path; try-with-resources closes the
            // stream on both success and failure.
            try (final InputStream input = this.plugin.getResource(resource)) {
                if (input == null) {
                    throw new ConfigException("Bundled resource missing: " + resource);
                }
                // REPLACE_EXISTING is needed because the target was backed up but not deleted.
                Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException exception) {
                throw new ConfigException("Could not restore " + resource + ": " + exception.getMessage());
            }
        }
    }

    private void backupAndDeleteLegacyDefaults() {
        for (final String resource : this.legacyBundledResources) {
            final File target = new File(this.plugin.getDataFolder(), resource);
            if (target.exists()) {
                backup(target);
                try {
                    Files.delete(target.toPath());
                } catch (final IOException exception) {
                    throw new ConfigException("Could not delete legacy layout " + target.getName() + ": " + exception.getMessage());
                }
            }
        }
    }

    /**
     * All six sources are parsed before the default-layout check, so a parse error in any file is
     * reported first.
     */
    public ConfigSnapshot loadSnapshot() {
        final YamlConfiguration core = load("config.yml");
        final MessagesConfig messages = loadMessages();
        final Map<String, LayoutDefinition> layouts = loadLayouts();
        final List<GroupDefinition> groups = loadGroups();
        final Map<String, PlaceholderRule> placeholders = loadPlaceholders();
        final Map<String, AnimationDefinition> animations = loadAnimations();
        // Tick intervals below 1 make positiveTicks throw, while the slow-placeholder threshold is
        // raised to 1 instead, so 0 or -5 both become 1.
        final GlobalConfig global = new GlobalConfig(
                core.getBoolean("settings.debug", false),
                core.getBoolean("features.tablist", true),
                core.getBoolean("features.scoreboard", true),
                core.getBoolean("features.bossbar", true),
                core.getBoolean("features.actionbar", true),
                core.getBoolean("features.nametag", true),
                positiveTicks(core, "updates.tablist-ticks", 20),
                positiveTicks(core, "updates.scoreboard-ticks", 20),
                positiveTicks(core, "updates.bossbar-ticks", 20),
                positiveTicks(core, "updates.actionbar-ticks", 40),
                positiveTicks(core, "updates.nametag-ticks", 40),
                Math.max(1, core.getInt("settings.slow-placeholder-warning-ms", 25)),
                layoutOrder(core),
                loadTabSort(core),
                loadVisibility(core)
        );
        // Layouts are keyed by their resolved id, not their file name, so a default.yml that sets
        // id: lobby fails here.
        if (!layouts.containsKey("default")) {
            throw new ConfigException("layouts/default.yml must define layout id 'default'");
        }
        // The copies make the snapshot's collections unmodifiable; Map.copyOf does not keep the
        // LinkedHashMap's file order.
        return new ConfigSnapshot(global, messages, Map.copyOf(layouts), List.copyOf(groups), Map.copyOf(placeholders), Map.copyOf(animations));
    }

    /**
     * Returns file names with .yml removed, not the id keys inside the files, so an entry can
     * differ from the ids loadSnapshot uses; listFiles order is unspecified.
     */
    public List<String> layoutIds() {
        final List<String> result = new ArrayList<>();
        final File directory = new File(this.plugin.getDataFolder(), "layouts");
        final File[] files = directory.listFiles((parent, name) -> name.endsWith(".yml"));
        // listFiles returns null when the directory is missing or unreadable, which gives an empty
        // list here, whereas loadLayouts throws in that case.
        if (files == null) {
            return result;
        }
        for (int index = 0; index < files.length; index++) {
            result.add(files[index].getName().replace(".yml", ""));
        }
        return result;
    }

    /**
     * The file is loaded before the backup, so a parse failure throws before any backup or write
     * happens; only the two tablist keys change, and other keys are written back as loaded.
     */
    public void saveHeaderFooterPreset(final String layoutId, final List<String> header, final List<String> footer) {
        final File file = layoutFile(layoutId);
        final YamlConfiguration yaml = load("layouts/" + file.getName());
        backup(file);
        yaml.set("tablist.header", header);
        yaml.set("tablist.footer", footer);
        save(file, yaml);
    }

    public void saveScoreboardPreset(final String layoutId, final String title, final List<String> lines) {
        // This matches the 15-line limit readLayout enforces, so a saved preset can be loaded
        // again; the check runs before any file is touched.
        if (lines.size() > 15) {
            throw new ConfigException("Cannot save more than 15 scoreboard lines");
        }
        final File file = layoutFile(layoutId);
        final YamlConfiguration yaml = load("layouts/" + file.getName());
        backup(file);
        yaml.set("scoreboard.title", title);
        yaml.set("scoreboard.lines", lines);
        save(file, yaml);
    }

    /**
     * Only top-level keys are read, and each key lands in exactly one map: list values in lists,
     * everything else as a string defaulting to "".
     */
    private MessagesConfig loadMessages() {
        final YamlConfiguration yaml = load("messages.yml");
        final Map<String, String> values = new HashMap<>();
        final Map<String, List<String>> lists = new HashMap<>();
        for (final String key : yaml.getKeys(false)) {
            if (yaml.isList(key)) {
                lists.put(key, List.copyOf(yaml.getStringList(key)));
            } else {
                values.put(key, yaml.getString(key, ""));
            }
        }
        return new MessagesConfig(values, lists);
    }

    /**
     * Two passes: every file is read into raw by id first, so a parent can be resolved whatever
     * order listFiles returns; if two files declare the same id, the later one replaces the
     * earlier.
     */
    private Map<String, LayoutDefinition> loadLayouts() {
        final Map<String, LayoutDefinition> raw = new LinkedHashMap<>();
        final File directory = new File(this.plugin.getDataFolder(), "layouts");
        final File[] files = directory.listFiles((parent, name) -> name.endsWith(".yml"));
        if (files == null) {
            throw new ConfigException("No layouts directory found");
        }

        for (int index = 0; index < files.length; index++) {
            final YamlConfiguration yaml = load("layouts/" + files[index].getName());
            final LayoutDefinition layout = readLayout(yaml, files[index].getName());
            raw.put(layout.id(), layout);
        }

        // Each layout is resolved against the unmerged raw map, so every mergeLayout call walks
        // the original chain from scratch.
        final Map<String, LayoutDefinition> merged = new LinkedHashMap<>();
        for (final LayoutDefinition definition : raw.values()) {
            merged.put(definition.id(), mergeLayout(definition, raw, 0));
        }
        return merged;
    }

    /**
     * Recurses up the inherits chain and overlays each child on its resolved parent; for c
     * inherits b inherits a, depth 0 is c, 1 is b and 2 is a, which returns unchanged. A chain
     * longer than 8 hops throws, and so does a cycle such as a inherits b and b inherits a,
     * because it keeps recursing until depth reaches 9.
     */
    private LayoutDefinition mergeLayout(final LayoutDefinition layout, final Map<String, LayoutDefinition> raw, final int depth) {
        if (depth > 8) {
            throw new ConfigException("Layout inheritance is too deep at " + layout.id());
        }
        if (layout.inherits().isBlank()) {
            return layout;
        }
        final LayoutDefinition parent = raw.get(layout.inherits());
        // A missing parent is only a warning, and the layout is used without inheriting anything:
        // what it omits takes the defaults of a layout that inherits nothing.
        if (parent == null) {
            this.plugin.getLogger().warning("Layout " + layout.id() + " inherits missing layout " + layout.inherits());
            return layout.mergeParent(readLayout(new YamlConfiguration(), layout.id()));
        }
        return layout.mergeParent(mergeLayout(parent, raw, depth + 1));
    }

    private LayoutDefinition readLayout(final YamlConfiguration yaml, final String fileName) {
        // The id comes from the id key or from the file name, lowercased with Locale.ROOT so the
        // result does not depend on the server locale; for example Survival.yml with no id key
        // becomes survival.
        final String id = yaml.getString("id", fileName.replace(".yml", "")).toLowerCase(Locale.ROOT);
        // An explicit id of only spaces is blank and rejected.
        if (id.isBlank()) {
            throw new ConfigException(fileName + " has blank layout id");
        }
        final List<String> scoreboardLines = yaml.getStringList("scoreboard.lines");
        // Counted before merging, so lines a layout inherits from its parent are not checked here.
        if (scoreboardLines.size() > 15) {
            throw new ConfigException("Layout " + id + " has more than 15 scoreboard lines");
        }
        // Only a layout that inherits nothing gets non-blank defaults for the title, player
        // format, color and style, so in mergeParent a child that omits them takes the parent's.
        final String inherits = yaml.getString("inherits", "");
        final boolean root = inherits.isBlank();
        // Boss bar progress is clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.0; both bars default
        // to disabled, and their display rules are empty when absent.
        return new LayoutDefinition(
                id,
                yaml.getInt("priority", 0),
                inherits,
                List.copyOf(yaml.getStringList("worlds")),
                List.copyOf(yaml.getStringList("permissions")),
                List.copyOf(yaml.getStringList("groups")),
                new TabListSection(List.copyOf(yaml.getStringList("tablist.header")), List.copyOf(yaml.getStringList("tablist.footer")), yaml.getString("tablist.player-format", root ? "<white>{player}</white>" : "")),
                new ScoreboardSection(yaml.getString("scoreboard.title", root ? "<green>Dorvirex</green>" : ""), List.copyOf(scoreboardLines)),
                new BossBarSection(yaml.getBoolean("bossbar.enabled", false), yaml.getString("bossbar.text", ""), yaml.getString("bossbar.color", root ? "BLUE" : ""), yaml.getString("bossbar.style", root ? "SOLID" : ""), clampProgress((float) yaml.getDouble("bossbar.progress", 1.0D)), displayRule(yaml, "bossbar.display")),
                new ActionBarSection(yaml.getBoolean("actionbar.enabled", false), yaml.getString("actionbar.text", ""), displayRule(yaml, "actionbar.display"))
        );
    }

    /**
     * Reads one group per key under groups and returns an empty list if the section is missing.
     */
    private List<GroupDefinition> loadGroups() {
        final YamlConfiguration yaml = load("groups.yml");
        final List<GroupDefinition> groups = new ArrayList<>();
        final ConfigurationSection section = yaml.getConfigurationSection("groups");
        if (section == null) {
            return groups;
        }
        for (final String id : section.getKeys(false)) {
            groups.add(new GroupDefinition(
                    id,
                    section.getInt(id + ".weight", 0),
                    section.getString(id + ".permission", ""),
                    section.getString(id + ".prefix", ""),
                    section.getString(id + ".suffix", ""),
                    section.getString(id + ".color", "WHITE"),
                    section.getString(id + ".nametag-visibility", "ALWAYS"),
                    section.getBoolean(id + ".collision", true)
            ));
        }
        // Sorted by descending weight, so weights 10, 50 and 0 come out as 50, 10, 0; List.sort is
        // stable, so equal weights keep their key order.
        groups.sort((first, second) -> Integer.compare(second.weight(), first.weight()));
        return groups;
    }

    /**
     * With no keys configured the order is GROUP, WORLD, NAME. Names match case-insensitively,
     * unknown ones are logged and skipped, and duplicates are kept; ["ping", "rank"] gives [PING]
     * and one warning. If every name is unknown, NAME alone is used.
     */
    private TabSortConfig loadTabSort(final YamlConfiguration yaml) {
        final List<String> rawKeys = yaml.getStringList("tablist.sort.keys");
        final List<TabSortKey> keys = new ArrayList<>();
        if (rawKeys.isEmpty()) {
            keys.add(TabSortKey.GROUP);
            keys.add(TabSortKey.WORLD);
            keys.add(TabSortKey.NAME);
        } else {
            for (int index = 0; index < rawKeys.size(); index++) {
                final String rawKey = rawKeys.get(index);
                try {
                    keys.add(TabSortKey.valueOf(rawKey.toUpperCase(Locale.ROOT)));
                } catch (final IllegalArgumentException exception) {
                    this.plugin.getLogger().warning("Unknown tablist sort key skipped: " + rawKey);
                }
            }
            if (keys.isEmpty()) {
                keys.add(TabSortKey.NAME);
            }
        }
        return new TabSortConfig(
                yaml.getBoolean("tablist.sort.enabled", true),
                List.copyOf(keys),
                List.copyOf(yaml.getStringList("tablist.sort.permission-order"))
        );
    }

    /**
     * layouts.order wins whenever it is non-empty; otherwise layout-priority is used, and with
     * both absent the list is empty.
     */
    private List<String> layoutOrder(final YamlConfiguration core) {
        final List<String> modern = core.getStringList("layouts.order");
        if (!modern.isEmpty()) {
            return List.copyOf(modern);
        }
        return List.copyOf(core.getStringList("layout-priority"));
    }

    /**
     * Every flag defaults to false and every list and the permission to empty, so a missing
     * visibility section changes nothing.
     */
    private VisibilityRule loadVisibility(final YamlConfiguration core) {
        return new VisibilityRule(
                core.getBoolean("visibility.hide-self", false),
                core.getBoolean("visibility.same-world-only", false),
                core.getString("visibility.required-permission", ""),
                List.copyOf(core.getStringList("visibility.hidden-worlds")),
                List.copyOf(core.getStringList("visibility.hidden-groups"))
        );
    }

    /**
     * An absent path gives two empty lists, so restricted() is false and a layout merge takes the
     * parent's rule instead.
     */
    private DisplayRule displayRule(final YamlConfiguration yaml, final String path) {
        return new DisplayRule(
                List.copyOf(yaml.getStringList(path + ".worlds")),
                List.copyOf(yaml.getStringList(path + ".permissions"))
        );
    }

    /**
     * Each key under placeholders gets an interval defaulting to 20 ticks; an interval below 1
     * throws and fails the whole snapshot.
     */
    private Map<String, PlaceholderRule> loadPlaceholders() {
        final YamlConfiguration yaml = load("placeholders.yml");
        final Map<String, PlaceholderRule> placeholders = new HashMap<>();
        final ConfigurationSection section = yaml.getConfigurationSection("placeholders");
        if (section == null) {
            return placeholders;
        }
        for (final String id : section.getKeys(false)) {
            placeholders.put(id, new PlaceholderRule(id, positiveTicks(section, id + ".interval-ticks", 20)));
        }
        return placeholders;
    }

    /**
     * An animation with no frames is only logged and left out, but an interval below 1 throws and
     * fails the whole load.
     */
    private Map<String, AnimationDefinition> loadAnimations() {
        final YamlConfiguration yaml = load("animations.yml");
        final Map<String, AnimationDefinition> animations = new HashMap<>();
        final ConfigurationSection section = yaml.getConfigurationSection("animations");
        if (section == null) {
            return animations;
        }
        for (final String id : section.getKeys(false)) {
            final List<String> frames = section.getStringList(id + ".frames");
            if (frames.isEmpty()) {
                this.plugin.getLogger().warning("Animation " + id + " has no frames and was skipped");
                continue;
            }
            animations.put(id, new AnimationDefinition(id, positiveTicks(section, id + ".interval-ticks", 20), List.copyOf(frames)));
        }
        return animations;
    }

    /**
     * Logs the failure with the file path and then throws, so the whole snapshot load still
     * fails.
     */
    private YamlConfiguration load(final String path) {
        final File file = new File(this.plugin.getDataFolder(), path);
        // A fresh YamlConfiguration on each call means loads share no state; a missing file
        // surfaces as an IOException and ends up as a ConfigException.
        final YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
            return yaml;
        } catch (final IOException | InvalidConfigurationException exception) {
            this.plugin.getLogger().log(Level.WARNING, "Could not load " + path, exception);
            throw new ConfigException("Could not load " + path + ": " + exception.getMessage());
        }
    }

    /**
     * The id is lowercased and stripped of every character outside a-z, 0-9, _ and -, so
     * ../Survival resolves to layouts/survival.yml; a missing file throws rather than being
     * created.
     */
    private File layoutFile(final String layoutId) {
        final String safeId = layoutId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        final File file = new File(this.plugin.getDataFolder(), "layouts/" + safeId + ".yml");
        if (!file.isFile()) {
            throw new ConfigException("Layout file does not exist: " + safeId);
        }
        return file;
    }

    private void backup(final File file) {
        final File backupDirectory = new File(this.plugin.getDataFolder(), "backups");
        try {
            Files.createDirectories(backupDirectory.toPath());
            final String backupName = file.getName() + "." + System.currentTimeMillis() + ".bak";
            Files.copy(file.toPath(), new File(backupDirectory, backupName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException exception) {
            throw new ConfigException("Could not backup " + file.getName() + ": " + exception.getMessage());
        }
    }

    /**
     * Wraps the IOException so that callers only have to handle ConfigException.
     */
    private void save(final File file, final YamlConfiguration yaml) {
        try {
            yaml.save(file);
        } catch (final IOException exception) {
            throw new ConfigException("Could not save " + file.getName() + ": " + exception.getMessage());
        }
    }

    /**
     * The path is relative to the given section, so the same helper works on the config root and
     * on a subsection. A value of 0 or less throws with the path, for example
     * "updates.tablist-ticks must be >= 1 tick".
     */
    private static int positiveTicks(final ConfigurationSection section, final String path, final int fallback) {
        final int value = section.getInt(path, fallback);
        if (value < 1) {
            throw new ConfigException(path + " must be >= 1 tick");
        }
        return value;
    }

    /**
     * Keeps the value within 0..1; NaN fails both comparisons and is returned as is.
     */
    private static float clampProgress(final float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }
}
