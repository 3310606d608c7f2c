// Stand-in for Minecraft's WitherSkeleton: a monster with a target.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class WitherSkeleton extends LivingEntity {
	private LivingEntity target;

	public WitherSkeleton(ServerLevel level) {
		super(level);
	}

	public LivingEntity getTarget() {
		return target;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}

	public void setPersistenceRequired() {
		// Nothing despawns here.
	}
}
