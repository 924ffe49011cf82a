package com.velroto.client.bridge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Placeholder entity class for custom VelroTo mob types.
 * Registered with EntityType.Builder by EntityBridge.
 */
public class VelroToMobEntity extends Mob {
    /**
     * The constructor shape matches the VelroToMobEntity::new factory used by EntityBridge.
     */
    public VelroToMobEntity(EntityType<? extends Mob> entityType, Level level) {
        super(entityType, level);
    }

}
