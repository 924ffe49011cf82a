// Stand-in for the game (Minecraft): the F3 debug screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class DebugScreenOverlay {
    public void extractRenderState(GuiGraphicsExtractor guiGraphics) {
        guiGraphics.text(Minecraft.getInstance().font, "Minecraft (stand-in)", 2, 2, 0xFFFFFFFF);
    }
}
