package com.velroto.client.bridge;

import com.velroto.client.mixin.SimpleRegistryAccessor;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/**
 * Registry helpers shared by the block, item and entity bridges.
 */
public final class BridgeUtils {
    private BridgeUtils() {}

    /**
     * Makes a frozen built-in registry writable. Throws when the registry does not carry the
     * accessor mixin.
     */
    public static void unfreeze(Registry<?> registry) {
        ((SimpleRegistryAccessor) registry).setFrozen(false);
    }

    /** Freezes the registry again after the queued registrations ran. */
    public static void refreeze(Registry<?> registry) {
        ((SimpleRegistryAccessor) registry).setFrozen(true);
    }

    /** Turns a definition's description.identifier, such as "mymod:ore", into an Identifier. */
    public static Identifier parseIdentifier(String identifier) {
        return Identifier.parse(identifier);
    }
}
