// Stand-in for the game (Minecraft): collects what the HUD draws in a frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y, int color) {}

    private final List<Text> texts = new ArrayList<>();

    /** The colour is ARGB: text with zero alpha is not drawn. */
    public void text(Font font, String text, int x, int y, int color) {
        if ((color >>> 24) == 0) return;
        texts.add(new Text(text, x, y, color));
    }

    public List<Text> texts() {
        return texts;
    }
}
