// Stand-in for the game (Minecraft): what a renderer extracts from an entity before drawing it.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {}
