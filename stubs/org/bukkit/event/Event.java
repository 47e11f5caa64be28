package org.bukkit.event;

/**
 * Stand-in for Paper's Event: what the stand-in server hands to listeners.
 */
public abstract class Event {
}
