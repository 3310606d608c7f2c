// Stand-in for Minecraft's server: its levels, ticks, and players joining and quitting.
package net.minecraft.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	// Players are kept while away, so one who returns is where it left.
	private final Map<String, ServerPlayer> players = new HashMap<>();

	public MinecraftServer(List<ResourceKey<Level>> dimensions) {
		dimensions.forEach(dimension -> levels.put(dimension, new ServerLevel(dimension)));
	}

	public Collection<ServerLevel> getAllLevels() {
		return levels.values();
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	/**
	 * Posts only ServerTickEvent.Post; the real server also posts Pre and ticks each level in
	 * between.
	 */
	public void tick() {
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
	}

	public ServerPlayer join(String name) {
		ServerPlayer player = players.computeIfAbsent(name, key -> {
			ServerPlayer created = new ServerPlayer(this, key);
			BlockPos spawn = overworld().getSharedSpawnPos();
			created.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
			return created;
		});
		player.level().addFreshEntity(player);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	/**
	 * Posts no PlayerLoggedOutEvent, which NeoForge fires when a player leaves.
	 */
	public void quit(ServerPlayer player) {
		player.level().removeEntity(player);
	}
}
