// Stand-in for the game (Minecraft): an item type.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        Objects.requireNonNull(properties.id, "Item id not set");
        this.properties = properties;
    }

    public int getDefaultMaxStackSize() {
        return properties.maxStackSize;
    }

    /** The food component, or null when the item is not edible. */
    public FoodProperties getFood() {
        return properties.food;
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;
        FoodProperties food;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /**
         * Only stores the food, while the game's version also adds the default consumable
         * component that lets the item be eaten.
         */
        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
