package com.velroto.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import stubs.server.VelroToServer;

class DebugScreenOverlayMixinTest {
    @Test
    void showsTheVersionAndConnectedOnlyAfterAnAcceptedHandshake() {
        Main.start();
        Main.join((type, buf) -> { });
        // §e and §a are the game's formatting codes for yellow and green.
        String version = "§e[VelroTo Client v" + VelroToClient.MOD_VERSION + "]";
        assertNotEquals("unknown", VelroToClient.MOD_VERSION);
        assertEquals(List.of("Minecraft (stand-in)", version), Main.renderDebugOverlay());

        Main.deliver(VelroToServer.CHANNEL, VelroToServer.handshake(1, List.of()));
        assertEquals(List.of("Minecraft (stand-in)", version, "§a[VelroTo Server: Connected]"), Main.renderDebugOverlay());
    }
}
