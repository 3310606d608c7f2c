// Stand-in for Minecraft's Attributes, with their default values.
package net.minecraft.world.entity.ai.attributes;

public enum Attributes {
	MAX_HEALTH(20), KNOCKBACK_RESISTANCE(0);

	public final double defaultValue;

	Attributes(double defaultValue) {
		this.defaultValue = defaultValue;
	}
}
