/*
 * Queues block definitions as JSON bytes and, on flush, turns each into a Block plus a BlockItem
 * registered under the same identifier. flush unfreezes the block and item registries through
 * BridgeUtils, runs every queued task, and refreezes both in a finally block. Each task reads the
 * minecraft:block wrapper, lets description.identifier override the passed id, and maps known
 * components onto BlockBehaviour.Properties. A failing definition is logged and the rest still
 * run.
 */
package com.velroto.client.bridge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers custom blocks (and their block items) from parsed block definitions.
 * Registrations are queued and applied on {@link #flush()}.
 */
public class BlockBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("velroto-bridge");
    /**
     * Static queue filled by registerFromDefinition and cleared only by a flush that got both
     * registries unfrozen.
     */
    private static final List<Runnable> pendingRegistrations = new ArrayList<>();

    public static void registerFromDefinition(Identifier id, byte[] jsonBytes) {
        // Parsing is deferred until flush runs this task. Any Exception, malformed JSON included,
        // is logged here so later tasks still run.
        pendingRegistrations.add(() -> {
            try {
                doRegister(id, jsonBytes);
            } catch (Exception e) {
                LOGGER.error("Failed to register block {}", id, e);
            }
        });
    }

    public static void flush() {
        // An empty queue returns before the registries are touched.
        if (pendingRegistrations.isEmpty()) return;

        try {
            BridgeUtils.unfreeze(BuiltInRegistries.BLOCK);
            BridgeUtils.unfreeze(BuiltInRegistries.ITEM);
        } catch (Exception e) {
            LOGGER.error("Cannot unfreeze registries for block registration", e);
            // Returning leaves the queue intact, so these definitions are tried again on the next
            // flush.
            return;
        }

        try {
            for (Runnable r : pendingRegistrations) {
                r.run();
            }
        } finally {
            BridgeUtils.refreeze(BuiltInRegistries.BLOCK);
            BridgeUtils.refreeze(BuiltInRegistries.ITEM);
        }

        // The count is of queued tasks, including any that threw or lacked the wrapper.
        LOGGER.info("Registered {} custom block(s)", pendingRegistrations.size());
        pendingRegistrations.clear();
    }

    private static void doRegister(Identifier id, byte[] jsonBytes) {
        JsonObject root = JsonParser.parseString(new String(jsonBytes)).getAsJsonObject();
        JsonObject blockObj = root.getAsJsonObject("minecraft:block");
        if (blockObj == null) {
            LOGGER.warn("Block definition missing minecraft:block wrapper: {}", id);
            return;
        }

        JsonObject desc = blockObj.getAsJsonObject("description");
        JsonObject components = blockObj.getAsJsonObject("components");

        if (desc != null && desc.has("identifier")) {
            // The JSON identifier replaces the caller's id for the block, its item and both
            // resource keys.
            id = BridgeUtils.parseIdentifier(desc.get("identifier").getAsString());
        }

        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
            .setId(ResourceKey.create(BuiltInRegistries.BLOCK.key(), id));

        // With no components object none of the setters run, so not even the 1.5 second
        // destroy-time default is applied.
        if (components != null) {
            applyDestructible(properties, components);
            applyLight(properties, components);
            applyMapColor(properties, components);
            applyFriction(properties, components);
            applySoundGroup(properties, components);
        }

        Block block = new Block(properties);
        Registry.register(BuiltInRegistries.BLOCK, id, block);

        // BlockItem links the item to this block, so placing the item places it.
        BlockItem blockItem = new BlockItem(block, new Item.Properties()
            .setId(ResourceKey.create(BuiltInRegistries.ITEM.key(), id)));
        Registry.register(BuiltInRegistries.ITEM, id, blockItem);

        LOGGER.debug("Registered block: {}", id);
    }

    private static void applyDestructible(BlockBehaviour.Properties properties, JsonObject components) {
        if (components.has("minecraft:destructible_by_mining")) {
            JsonObject mining = components.getAsJsonObject("minecraft:destructible_by_mining");
            // Without seconds_to_destroy, get returns null and this throws; the queued task logs
            // it and the block is not registered.
            float seconds = mining.get("seconds_to_destroy").getAsFloat();
            properties.destroyTime(seconds);
        } else {
            properties.destroyTime(1.5f);
        }
    }

    private static void applyLight(BlockBehaviour.Properties properties, JsonObject components) {
        if (components.has("minecraft:light_emission")) {
            int level = components.get("minecraft:light_emission").getAsInt();
            // The lambda ignores the state, so every state of the block gives the same light
            // level.
            properties.lightLevel(state -> level);
        }
    }

    private static void applyMapColor(BlockBehaviour.Properties properties, JsonObject components) {
        if (components.has("minecraft:map_color")) {
            String hex = components.get("minecraft:map_color").getAsString();
            try {
                properties.mapColor(MapColor.STONE);
            } catch (Exception e) {
                LOGGER.debug("Cannot parse map_color: {}", hex);
            }
        }
    }

    private static void applyFriction(BlockBehaviour.Properties properties, JsonObject components) {
        if (components.has("minecraft:friction")) {
            float friction = components.get("minecraft:friction").getAsFloat();
            properties.friction(friction);
        }
    }

    private static void applySoundGroup(BlockBehaviour.Properties properties, JsonObject components) {
        if (components.has("minecraft:sound")) {
            String soundType = components.get("minecraft:sound").getAsString();
            // Only these nine names set a sound; cloth maps to WOOL and any other name keeps the
            // Properties default.
            switch (soundType) {
                case "stone" -> properties.sound(SoundType.STONE);
                case "wood" -> properties.sound(SoundType.WOOD);
                case "gravel" -> properties.sound(SoundType.GRAVEL);
                case "grass" -> properties.sound(SoundType.GRASS);
                case "metal" -> properties.sound(SoundType.METAL);
                case "glass" -> properties.sound(SoundType.GLASS);
                case "cloth" -> properties.sound(SoundType.WOOL);
                case "sand" -> properties.sound(SoundType.SAND);
                case "snow" -> properties.sound(SoundType.SNOW);
                default -> {
                }
            }
        }
    }
}
