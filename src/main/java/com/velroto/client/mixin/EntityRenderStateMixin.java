/*
 * Gives every entity render state its own UUID slot through UUIDAccess, so code that stores a UUID
 * on a state can read it back later.
 */
package com.velroto.client.mixin;

import com.velroto.client.access.UUIDAccess;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds VelroTo UUID tracking to all entity render states.
 */
@Mixin(EntityRenderState.class)
public class EntityRenderStateMixin implements UUIDAccess {

    @Unique
    private UUID velroto$uuid;

    @Override
    public UUID velroto$getUUID() {
        return velroto$uuid;
    }

    @Override
    public void velroto$setUUID(UUID uuid) {
        this.velroto$uuid = uuid;
    }
}
