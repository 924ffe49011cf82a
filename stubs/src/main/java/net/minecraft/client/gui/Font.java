// Stand-in for the game (Minecraft): the font that text is drawn with.
package net.minecraft.client.gui;

public class Font {}
