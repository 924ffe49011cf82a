/*
 * Queues item definitions as JSON bytes and, on flush, registers a plain Item for each, configured
 * from its components. flush unfreezes the item registry through BridgeUtils, runs every queued
 * task, and refreezes it in a finally block. Each task logs its own exceptions, so one bad
 * definition does not stop the others. Each task reads the minecraft:item wrapper, lets
 * description.identifier override the passed id, and applies the max stack size and food
 * components.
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
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers custom items from parsed item definitions.
 * Registrations are queued and applied on {@link #flush()}.
 */
public class ItemBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("velroto-bridge");
    private static final List<Runnable> pendingRegistrations = new ArrayList<>();

    /**
     * Nothing is parsed until flush runs the queued task.
     */
    public static void registerFromDefinition(Identifier id, byte[] jsonBytes) {
        pendingRegistrations.add(() -> {
            try {
                doRegister(id, jsonBytes);
            } catch (Exception e) {
                LOGGER.error("Failed to register item {}", id, e);
            }
        });
    }

    public static void flush() {
        // An empty queue returns before the registry is unfrozen.
        if (pendingRegistrations.isEmpty()) return;

        try {
            BridgeUtils.unfreeze(BuiltInRegistries.ITEM);
        } catch (Exception e) {
            LOGGER.error("Cannot unfreeze item registry", e);
            // The queue is kept on this path, so the same definitions are tried again on the next
            // flush.
            return;
        }

        try {
            for (Runnable r : pendingRegistrations) {
                r.run();
            }
        } finally {
            BridgeUtils.refreeze(BuiltInRegistries.ITEM);
        }

        // This counts queued tasks, including definitions skipped for a missing wrapper or a
        // thrown exception.
        LOGGER.info("Registered {} custom item(s)", pendingRegistrations.size());
        pendingRegistrations.clear();
    }

    private static void doRegister(Identifier id, byte[] jsonBytes) {
        JsonObject root = JsonParser.parseString(new String(jsonBytes)).getAsJsonObject();
        JsonObject itemObj = root.getAsJsonObject("minecraft:item");
        if (itemObj == null) {
            LOGGER.warn("Item definition missing minecraft:item wrapper: {}", id);
            return;
        }

        JsonObject desc = itemObj.getAsJsonObject("description");
        JsonObject components = itemObj.getAsJsonObject("components");

        if (desc != null && desc.has("identifier")) {
            // The identifier from the JSON takes precedence over the caller's id for both the
            // resource key and the registry entry.
            id = BridgeUtils.parseIdentifier(desc.get("identifier").getAsString());
        }

        Item.Properties properties = new Item.Properties()
            .setId(ResourceKey.create(BuiltInRegistries.ITEM.key(), id));

        if (components != null) {
            applyMaxStack(properties, components);
            applyFood(properties, components);
        }

        Item item = new Item(properties);
        Registry.register(BuiltInRegistries.ITEM, id, item);

        LOGGER.debug("Registered item: {}", id);
    }

    private static void applyMaxStack(Item.Properties properties, JsonObject components) {
        if (components.has("minecraft:max_stack_size")) {
            // A non-integer value makes getAsInt throw, which the queued task logs, so the item is
            // not registered.
            int stack = components.get("minecraft:max_stack_size").getAsInt();
            properties.stacksTo(stack);
        }
    }

    private static void applyFood(Item.Properties properties, JsonObject components) {
        if (components.has("minecraft:food")) {
            JsonObject food = components.getAsJsonObject("minecraft:food");
            // Defaults apply per field. For example, a food object holding only nutrition 4 gives
            // nutrition 4, saturation 0.6, and not always edible.
            int nutrition = 1;
            float saturation = 0.6f;
            boolean canAlwaysEat = false;

            if (food.has("nutrition")) {
                nutrition = food.get("nutrition").getAsInt();
            }
            if (food.has("saturation_modifier")) {
                String mod = food.get("saturation_modifier").getAsString();
                // An absent field or an unrecognised name keeps 0.6, the same as "normal".
                saturation = switch (mod) {
                    case "poor" -> 0.1f;
                    case "low" -> 0.3f;
                    case "normal" -> 0.6f;
                    case "good", "high" -> 0.8f;
                    case "max" -> 1.0f;
                    case "supernatural" -> 1.2f;
                    default -> 0.6f;
                };
            }
            if (food.has("can_always_eat")) {
                canAlwaysEat = food.get("can_always_eat").getAsBoolean();
            }

            // The two branches differ only in alwaysEdible, which lets the item be eaten even when
            // hunger is full.
            if (canAlwaysEat) {
                properties.food(new FoodProperties.Builder()
                    .nutrition(nutrition)
                    .saturationModifier(saturation)
                    .alwaysEdible()
                    .build());
            } else {
                properties.food(new FoodProperties.Builder()
                    .nutrition(nutrition)
                    .saturationModifier(saturation)
                    .build());
            }
        }
    }
}
