// Stand-in for Minecraft's ServerPlayer: name, game mode, sleep and chat messages.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends LivingEntity {
	public final MinecraftServer server;
	public final GameMode gameMode = new GameMode();
	private final String name;
	private boolean sleeping;

	public ServerPlayer(MinecraftServer server, String name) {
		super(server.overworld());
		this.server = server;
		this.name = name;
	}

	public String getScoreboardName() {
		return name;
	}

	public boolean isSleeping() {
		return sleeping;
	}

	public void startSleeping() {
		sleeping = true;
	}

	public void stopSleeping() {
		sleeping = false;
	}

	public void setGameMode(GameType type) {
		gameMode.type = type;
	}

	/**
	 * Prints "<name> text" to standard output, where the game sends the message to the player's
	 * client.
	 */
	public void sendSystemMessage(Component message) {
		System.out.println("<" + name + "> " + message.getString());
	}

	public static class GameMode {
		private GameType type = GameType.SURVIVAL;

		public GameType getGameModeForPlayer() {
			return type;
		}
	}
}
