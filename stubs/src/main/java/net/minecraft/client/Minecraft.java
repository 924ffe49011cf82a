// Stand-in for the game (Minecraft): the client instance, with the font the HUD draws with.
package net.minecraft.client;

import net.minecraft.client.gui.Font;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }
}
