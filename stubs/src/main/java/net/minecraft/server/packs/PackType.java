// Stand-in for the game (Minecraft): the kind of resources a pack holds.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}
