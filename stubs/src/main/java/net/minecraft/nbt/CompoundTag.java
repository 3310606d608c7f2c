// Stand-in for Minecraft's CompoundTag: named values; a missing key reads as 0, false, "" or an empty tag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
	private final Map<String, Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	private <T> T get(String key, T fallback) {
		Object value = values.get(key);
		// Only the fallback's exact boxed type counts, so getInt on a stored float gives 0 here,
		// while Minecraft converts any numeric tag.
		return fallback.getClass().isInstance(value) ? (T) value : fallback;
	}

	public boolean contains(String key) {
		return values.containsKey(key);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public void put(String key, CompoundTag value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putFloat(String key, float value) {
		values.put(key, value);
	}

	public void putDouble(String key, double value) {
		values.put(key, value);
	}

	public void putUUID(String key, UUID value) {
		values.put(key, value);
	}

	public CompoundTag getCompound(String key) {
		return get(key, new CompoundTag());
	}

	public String getString(String key) {
		return get(key, "");
	}

	public boolean getBoolean(String key) {
		return get(key, false);
	}

	public int getInt(String key) {
		return get(key, 0);
	}

	public float getFloat(String key) {
		return get(key, 0f);
	}

	public double getDouble(String key) {
		return get(key, 0d);
	}

	public boolean hasUUID(String key) {
		return values.get(key) instanceof UUID;
	}

	public UUID getUUID(String key) {
		return (UUID) values.get(key);
	}
}
