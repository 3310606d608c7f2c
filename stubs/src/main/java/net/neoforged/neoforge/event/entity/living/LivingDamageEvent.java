// Stand-in for NeoForge's LivingDamageEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingDamageEvent extends EntityEvent {

	protected LivingDamageEvent(LivingEntity entity) {
		super(entity);
	}

	public static class Post extends LivingDamageEvent {

		/**
		 * Holds only the entity, where NeoForge's also gives the damage source and amounts.
		 */
		public Post(LivingEntity entity) {
			super(entity);
		}
	}
}
