/*
 * Generates a setter for MappedRegistry's frozen flag; @Mutable strips any final modifier so
 * callers can unfreeze or refreeze registries.
 */
package com.velroto.client.mixin;

import net.minecraft.core.MappedRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor that makes MappedRegistry's {@code frozen} flag writable.
 */
@Mixin(MappedRegistry.class)
public interface SimpleRegistryAccessor {
    @Mutable
    @Accessor(value = "frozen")
    void setFrozen(boolean frozen);
}
