/*
 * Tracks which entities sleep sideways and their yaw offset, fed by server animation triggers. A
 * sideways-sleep trigger stores the value, a wake-up trigger removes it, and other animation ids
 * are ignored.
 */
package com.velroto.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SidewaysSleepManager {
    private static final Map<UUID, Float> sidewaysYaw = new ConcurrentHashMap<>();

    private SidewaysSleepManager() {}

    public static void handleAnimation(UUID entityId, int animationId, float data) {
        if (animationId == VelroToSyncPackets.ANIM_SLEEP_SIDEWAYS) {
            sidewaysYaw.put(entityId, data);
        } else if (animationId == VelroToSyncPackets.ANIM_WAKE_UP) {
            sidewaysYaw.remove(entityId);
        }
    }

    public static boolean isSidewaysSleep(UUID uuid) {
        return sidewaysYaw.containsKey(uuid);
    }

    public static float getYawOffset(UUID uuid) {
        // An entity with no entry reports an offset of 0.
        return sidewaysYaw.getOrDefault(uuid, 0f);
    }

    public static void removePlayer(UUID uuid) {
        sidewaysYaw.remove(uuid);
    }

    public static void clear() {
        sidewaysYaw.clear();
    }
}
