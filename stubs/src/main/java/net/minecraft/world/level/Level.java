// Stand-in for the game (Minecraft): the world that entities live in.
package net.minecraft.world.level;

public class Level {}
