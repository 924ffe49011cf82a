// Stand-in for the game (Minecraft): another player, as this client sees it.
package net.minecraft.client.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class RemotePlayer extends LivingEntity {
    public RemotePlayer(EntityType<RemotePlayer> type, Level level) {
        super(type, level);
    }
}
