// Stand-in for the game (Minecraft): the built-in registries, frozen once bootstrapped.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = create("block");
    public static final Registry<Item> ITEM = create("item");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create("entity_type");

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(String name) {
        return new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(name)));
    }

    /**
     * Only freezes these three; the game's also fills and validates every built-in registry.
     */
    public static void bootStrap() {
        BLOCK.freeze();
        ITEM.freeze();
        ENTITY_TYPE.freeze();
    }
}
