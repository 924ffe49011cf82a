/*
 * Queues entity definitions as JSON bytes and, on flush, turns each into an EntityType backed by
 * VelroToMobEntity plus a client renderer. flush unfreezes the entity type registry through
 * BridgeUtils, runs every queued task, and refreezes it in a finally block. A task that throws is
 * logged and the rest still run. Each task reads the minecraft:entity wrapper, takes the
 * identifier from description when present, and sizes the type from an optional collision box.
 */
package com.velroto.client.bridge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.creeper.CreeperModel;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers custom entity types and their renderers from parsed entity definitions.
 * Registrations are queued and applied on {@link #flush()}.
 */
public class EntityBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("velroto-bridge");
    private static final List<Runnable> pendingRegistrations = new ArrayList<>();

    /**
     * Only the id and the raw bytes are captured; parsing happens later inside flush.
     */
    public static void registerFromDefinition(Identifier id, byte[] jsonBytes) {
        pendingRegistrations.add(() -> {
            try {
                doRegister(id, jsonBytes);
            } catch (Exception e) {
                LOGGER.error("Failed to register entity {}", id, e);
            }
        });
    }

    public static void flush() {
        if (pendingRegistrations.isEmpty()) return;

        try {
            BridgeUtils.unfreeze(BuiltInRegistries.ENTITY_TYPE);
        } catch (Exception e) {
            LOGGER.error("Cannot unfreeze entity type registry", e);
            // Exiting without clearing keeps the queued definitions for a later flush.
            return;
        }

        try {
            for (Runnable r : pendingRegistrations) {
                r.run();
            }
        } finally {
            BridgeUtils.refreeze(BuiltInRegistries.ENTITY_TYPE);
        }

        // The logged count is of queued tasks, not of successful registrations.
        LOGGER.info("Registered {} custom entity type(s)", pendingRegistrations.size());
        pendingRegistrations.clear();
    }

    private static void doRegister(Identifier id, byte[] jsonBytes) {
        JsonObject root = JsonParser.parseString(new String(jsonBytes)).getAsJsonObject();
        JsonObject entityObj = root.getAsJsonObject("minecraft:entity");
        if (entityObj == null) {
            LOGGER.warn("Entity definition missing minecraft:entity wrapper: {}", id);
            return;
        }

        JsonObject desc = entityObj.getAsJsonObject("description");
        JsonObject components = entityObj.getAsJsonObject("components");

        if (desc != null && desc.has("identifier")) {
            id = BridgeUtils.parseIdentifier(desc.get("identifier").getAsString());
        }

        // These 0.6 by 1.8 defaults apply when the collision box or either of its fields is
        // missing. For example, a box giving only width 1.0 yields 1.0 by 1.8.
        float width = 0.6f;
        float height = 1.8f;

        if (components != null && components.has("minecraft:collision_box")) {
            JsonObject box = components.getAsJsonObject("minecraft:collision_box");
            if (box.has("width")) width = box.get("width").getAsFloat();
            if (box.has("height")) height = box.get("height").getAsFloat();
        }

        ResourceKey<EntityType<?>> entityKey = ResourceKey.create(BuiltInRegistries.ENTITY_TYPE.key(), id);
        // Every definition gets MISC category and the VelroToMobEntity constructor. Only the size
        // varies.
        EntityType<VelroToMobEntity> entityType = EntityType.Builder.<VelroToMobEntity>of(VelroToMobEntity::new, MobCategory.MISC)
            .sized(width, height)
            .build(entityKey);

        Registry.register(BuiltInRegistries.ENTITY_TYPE, entityKey, entityType);

        // Every registered type gets the same renderer: the creeper model layer and creeper
        // texture, with a 0.5 shadow radius, whatever the definition says about appearance.
        EntityRendererRegistry.register(entityType, context -> {
            return new MobRenderer<VelroToMobEntity, CreeperRenderState, CreeperModel>(
                context,
                new CreeperModel(context.bakeLayer(ModelLayers.CREEPER)),
                0.5f
            ) {
                @Override
                public Identifier getTextureLocation(CreeperRenderState state) {
                    // Identifier.parse with no namespace resolves to the minecraft namespace, so
                    // this points at the vanilla creeper texture.
                    return Identifier.parse("textures/entity/creeper/creeper.png");
                }

                @Override
                public CreeperRenderState createRenderState() {
                    // A new CreeperRenderState is returned for the renderer to fill through
                    // extractRenderState.
                    return new CreeperRenderState();
                }

                @Override
                public void extractRenderState(VelroToMobEntity entity, CreeperRenderState state, float partialTick) {
                    super.extractRenderState(entity, state, partialTick);
                }
            };
        });

        LOGGER.debug("Registered entity type: {} (w={}, h={})", id, width, height);
    }
}
