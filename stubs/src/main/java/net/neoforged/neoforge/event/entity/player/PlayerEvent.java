// Stand-in for NeoForge's PlayerEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class PlayerEvent extends EntityEvent {

	/**
	 * NeoForge's PlayerEvent takes any Player; getEntity here gives a plain Entity.
	 */
	protected PlayerEvent(ServerPlayer player) {
		super(player);
	}

	public static class PlayerLoggedInEvent extends PlayerEvent {

		public PlayerLoggedInEvent(ServerPlayer player) {
			super(player);
		}
	}
}
