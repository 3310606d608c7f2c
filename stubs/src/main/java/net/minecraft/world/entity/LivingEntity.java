// Stand-in for Minecraft's LivingEntity: attributes, health, damage and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
	private final Map<Attributes, AttributeInstance> attributes = new EnumMap<>(Attributes.class);
	private float health;

	protected LivingEntity(ServerLevel level) {
		super(level);
		health = getMaxHealth();
	}

	public AttributeInstance getAttribute(Attributes attribute) {
		// Minecraft gives null for an attribute the entity lacks.
		return attributes.computeIfAbsent(attribute, key -> new AttributeInstance(key.defaultValue));
	}

	public float getMaxHealth() {
		return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = Math.max(0, Math.min(health, getMaxHealth()));
	}

	@Override
	public boolean isAlive() {
		return super.isAlive() && health > 0;
	}

	public void hurt(float amount) {
		setHealth(health - amount);
		NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this));
		if (health > 0) return;
		if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled() && !isRemoved()) {
			// Removes at once, where Minecraft plays a death animation and removes the entity some
			// ticks later.
			remove(RemovalReason.KILLED);
		}
	}
}
