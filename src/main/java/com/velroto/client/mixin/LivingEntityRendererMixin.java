package com.velroto.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.velroto.client.SidewaysSleepManager;
import com.velroto.client.access.UUIDAccess;

import java.util.UUID;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns players that sleep sideways by the yaw that the server sent for them.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

    /**
     * Stores the entity's UUID in its render state, so setupRotations can look it up.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void velroto$storeUUID(LivingEntity entity, LivingEntityRenderState state, float partialTick,
                                   CallbackInfo ci) {
        ((UUIDAccess) state).velroto$setUUID(entity.getUUID());
    }

    /**
     * Runs after the vanilla rotations, so the yaw offset turns the pose about the vertical axis.
     */
    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void velroto$applySidewaysSleep(LivingEntityRenderState state, PoseStack poseStack, float bodyRot,
                                            float scale, CallbackInfo ci) {
        UUID uuid = ((UUIDAccess) state).velroto$getUUID();
        if (uuid != null && SidewaysSleepManager.isSidewaysSleep(uuid)) {
            poseStack.mulPose(Axis.YP.rotationDegrees(SidewaysSleepManager.getYawOffset(uuid)));
        }
    }
}
