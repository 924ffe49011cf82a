// Stand-in for the game (Minecraft): the root part of a baked model, named by its layer.
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {}
