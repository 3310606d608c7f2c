// Stand-in for Minecraft's Entity: id, UUID, place in a level, persistent data and removal.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Entity {
	private static int nextId = 1;
	private final int id = nextId++;
	private final UUID uuid = UUID.randomUUID();
	private final CompoundTag persistentData = new CompoundTag();
	private final Random random = new Random();
	private ServerLevel level;
	private double x, y, z;
	private float yRot, xRot;
	private RemovalReason removalReason;

	protected Entity(ServerLevel level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public CompoundTag getPersistentData() {
		return persistentData;
	}

	public Random getRandom() {
		return random;
	}

	public ServerLevel level() {
		return level;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void teleportTo(double x, double y, double z) {
		setPos(x, y, z);
	}

	/**
	 * Posts no level leave or join event, while NeoForge fires both when an entity changes level.
	 */
	public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
		level.removeEntity(this);
		level = target;
		target.addFreshEntity(this);
		setPos(x, y, z);
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public boolean isAlive() {
		return !isRemoved();
	}

	public boolean isRemoved() {
		return removalReason != null;
	}

	public RemovalReason getRemovalReason() {
		return removalReason;
	}

	public void discard() {
		remove(RemovalReason.DISCARDED);
	}

	public void remove(RemovalReason reason) {
		removalReason = reason;
		level.removeEntity(this);
		NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
	}

	/**
	 * Minecraft also has reasons for unloading and for changing dimension.
	 */
	public enum RemovalReason {
		KILLED, DISCARDED
	}
}
