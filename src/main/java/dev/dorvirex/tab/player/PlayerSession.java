package dev.dorvirex.tab.player;

import dev.dorvirex.tab.nametag.NametagState;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.bossbar.BossBar;

/**
 * One online player's state: the layout override (null means automatic), cached placeholder
 * values, what was last sent to the tab list, and what the renderers keep for the player.
 */
public final class PlayerSession {
    private final Map<String, CachedValue> placeholders = new HashMap<>();
    private String layoutOverride;
    private String lastHeader;
    private String lastFooter;
    private String lastListName;
    private int lastListOrder = -1;
    private NametagState nametags;
    private BossBar bossBar;

    public String layoutOverride() {
        return layoutOverride;
    }

    public void setLayoutOverride(String layoutOverride) {
        this.layoutOverride = layoutOverride;
    }

    /**
     * Returns null once the value's expiry is not after now.
     */
    public String cachedPlaceholder(String id, long now) {
        CachedValue cached = placeholders.get(id);
        return cached != null && cached.expiresAtMillis > now ? cached.value : null;
    }

    public void cachePlaceholder(String id, String value, long expiresAtMillis) {
        placeholders.put(id, new CachedValue(value, expiresAtMillis));
    }

    public String lastHeader() {
        return lastHeader;
    }

    public void setLastHeader(String lastHeader) {
        this.lastHeader = lastHeader;
    }

    public String lastFooter() {
        return lastFooter;
    }

    public void setLastFooter(String lastFooter) {
        this.lastFooter = lastFooter;
    }

    public String lastListName() {
        return lastListName;
    }

    public void setLastListName(String lastListName) {
        this.lastListName = lastListName;
    }

    public int lastListOrder() {
        return lastListOrder;
    }

    public void setLastListOrder(int lastListOrder) {
        this.lastListOrder = lastListOrder;
    }

    /**
     * The player's own scoreboard with its nametag teams; null until the first sidebar or nametag.
     */
    public NametagState nametags() {
        return nametags;
    }

    public void setNametags(NametagState nametags) {
        this.nametags = nametags;
    }

    public BossBar bossBar() {
        return bossBar;
    }

    public void setBossBar(BossBar bossBar) {
        this.bossBar = bossBar;
    }

    private record CachedValue(String value, long expiresAtMillis) {
    }
}
