/*
 * Checks that a sideways-sleep yaw the server sends for one player turns only that player's
 * rendered pose, and that a wake-up packet or a new join clears it.
 */
package com.velroto.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import stubs.server.VelroToServer;

class SidewaysSleepManagerTest {
    @Test
    void yawTurnsThePlayerUntilWakeUpOrJoin() {
        Main.start();
        Main.join((type, buf) -> { });
        UUID player = UUID.randomUUID();

        Main.deliver(VelroToServer.CHANNEL, VelroToServer.animation(player, VelroToSyncPackets.ANIM_SLEEP_SIDEWAYS, 90f));
        assertEquals(90f, Main.renderPlayer(player), 0.01f);
        assertEquals(0f, Main.renderPlayer(UUID.randomUUID()), 0.01f);

        Main.deliver(VelroToServer.CHANNEL, VelroToServer.animation(player, VelroToSyncPackets.ANIM_WAKE_UP, 0f));
        assertEquals(0f, Main.renderPlayer(player), 0.01f);

        Main.deliver(VelroToServer.CHANNEL, VelroToServer.animation(player, VelroToSyncPackets.ANIM_SLEEP_SIDEWAYS, 45f));
        // A second join clears the stored yaw, so the sleep at 45 degrees no longer shows.
        Main.join((type, buf) -> { });
        assertEquals(0f, Main.renderPlayer(player), 0.01f);
    }
}
