// Stand-in for the game (Minecraft): the creeper's render state.
package net.minecraft.client.renderer.entity.state;

public class CreeperRenderState extends LivingEntityRenderState {}
