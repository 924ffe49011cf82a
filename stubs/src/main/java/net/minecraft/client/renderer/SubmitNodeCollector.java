// Stand-in for the game (Minecraft): takes each model that a renderer draws, with its pose and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.Identifier;

public interface SubmitNodeCollector {
    void submitModel(EntityModel<?> model, PoseStack poseStack, Identifier texture);
}
