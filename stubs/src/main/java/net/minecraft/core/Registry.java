// Stand-in for the game (Minecraft): a registry of game content by Identifier.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    T getValue(Identifier id);

    Set<Identifier> keySet();

    Registry<T> freeze();

    /**
     * Casts to MappedRegistry, where the game casts to WritableRegistry, so other registry
     * implementations throw here.
     */
    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) (Registry<?>) registry).register(id, value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key.location(), value);
        return value;
    }
}
