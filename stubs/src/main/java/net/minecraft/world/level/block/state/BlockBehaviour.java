// Stand-in for the game (Minecraft): the settings a block is built from.
package net.minecraft.world.level.block.state;

import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

/**
 * Holds only the id, destroy time, light, map colour, friction and sound; the game's other block
 * settings are absent.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        Objects.requireNonNull(properties.id, "Block id not set");
        this.properties = properties;
    }

    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        MapColor mapColor = MapColor.NONE;
        float friction = 0.6f;
        SoundType soundType = SoundType.STONE;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    public float getFriction() {
        return properties.friction;
    }

    public SoundType getSoundType() {
        return properties.soundType;
    }

    public MapColor defaultMapColor() {
        return properties.mapColor;
    }

    /**
     * Runs the light function on every call, whereas the game's block state computes its light
     * once, when the state is built.
     */
    public int getLightEmission(BlockState state) {
        return properties.lightEmission.applyAsInt(state);
    }
}
