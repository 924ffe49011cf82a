// Stand-in for the game (Minecraft): the source a pack was found in.
package net.minecraft.server.packs.repository;

public interface PackSource {}
