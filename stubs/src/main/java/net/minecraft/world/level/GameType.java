// Stand-in for Minecraft's GameType: the game modes, by id.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

	public int getId() {
		return ordinal();
	}

	public static GameType byId(int id) {
		return id >= 0 && id < values().length ? values()[id] : SURVIVAL;
	}
}
