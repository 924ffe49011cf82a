/*
 * Adds VelroTo lines to the debug overlay after the overlay extracts its own render state. A
 * yellow version line is drawn each time, and a green status line follows only when the sync
 * handler reports a VelroTo server connection.
 */
package com.velroto.client.mixin;

import com.velroto.client.ClientSyncHandler;
import com.velroto.client.VelroToClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds VelroTo version info and server connection status to the F3 debug screen.
 */
@Mixin(DebugScreenOverlay.class)
public class DebugScreenOverlayMixin {

    /**
     * Injects at TAIL so the extra text is added after the overlay's own content on every
     * extraction.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void velroto$onExtract(GuiGraphicsExtractor guiGraphics, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        if (font == null) return;

        // Text starts at a fixed y of 80 and steps 10 pixels per line, so the status line lands at
        // y 90; the § colour codes override the white ARGB argument.
        int y = 80;
        guiGraphics.text(font, "§e[VelroTo Client v%s]".formatted(VelroToClient.MOD_VERSION), 2, y, 0xFFFFFFFF);
        y += 10;
        if (ClientSyncHandler.isConnectedToVelroTo()) {
            guiGraphics.text(font, "§a[VelroTo Server: Connected]", 2, y, 0xFFFFFFFF);
        }
    }
}
