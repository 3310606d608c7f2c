// Stand-in for NeoForge's LivingDeathEvent: cancelling it keeps the entity alive.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class LivingDeathEvent extends EntityEvent implements ICancellableEvent {

	public LivingDeathEvent(LivingEntity entity) {
		super(entity);
	}
}
