// Stand-in for the game's dedicated server: loads the mods, then runs console commands from standard input.
package net.minecraft.server;

import io.github.manasmods.manascore.race.api.RaceAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.neoforged.fml.ModLoader;

public class Main {
	private static final Map<String, String> USAGE = Map.of("join", "join NAME", "quit", "quit NAME",
			"race", "race NAME ID", "sleep", "sleep NAME", "wake", "wake NAME", "tick", "tick [N]",
			"damage", "damage WHO AMOUNT", "tp", "tp WHO X Y Z [DIMENSION]", "list", "list");

	/**
	 * Unlike the game's server Main, which starts a full dedicated server with its own commands,
	 * this reads lines such as join, sleep and tick. When a bad argument, missing player or
	 * unknown command makes a line fail, it prints that command's usage, or every usage.
	 */
	public static void main(String[] args) throws Exception {
		MinecraftServer server = ModLoader.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) continue;
			try {
				run(server, words);
			} catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
				System.out.println("usage: " + USAGE.getOrDefault(words[0], String.join(" | ", new TreeMap<>(USAGE).values())));
			}
		}
	}

	private static void run(MinecraftServer server, String[] words) {
		switch (words[0]) {
			case "join" -> server.join(words[1]);
			case "quit" -> server.quit((ServerPlayer) find(server, words[1]));
			case "race" -> RaceAPI.getRaceFrom(find(server, words[1])).setRace(require(RaceAPI.RACE_REGISTRY.get(ResourceLocation.parse(words[2]))), false);
			case "sleep" -> ((ServerPlayer) find(server, words[1])).startSleeping();
			case "wake" -> ((ServerPlayer) find(server, words[1])).stopSleeping();
			case "tick" -> {
				for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.tick();
			}
			case "damage" -> ((LivingEntity) find(server, words[1])).hurt(Float.parseFloat(words[2]));
			case "tp" -> {
				Entity entity = find(server, words[1]);
				ServerLevel level = words.length > 5 ? require(server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[5])))) : entity.level();
				entity.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0f, 0f);
			}
			case "list" -> list(server);
			default -> throw new IllegalArgumentException();
		}
	}

	private static <T> T require(T value) {
		if (value == null) throw new IllegalArgumentException();
		return value;
	}

	// WHO is a player's name or an entity id.
	private static Entity find(MinecraftServer server, String who) {
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity entity : level.getAllEntities()) {
				if (who.equals(String.valueOf(entity.getId())) || entity instanceof ServerPlayer player && player.getScoreboardName().equals(who)) {
					return entity;
				}
			}
		}
		throw new IllegalArgumentException();
	}

	private static void list(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			System.out.println(level.dimension().location() + " day " + level.getDayTime());
			for (Entity entity : level.getAllEntities()) {
				LivingEntity living = (LivingEntity) entity;
				String line = "  " + entity.getId() + " " + (entity instanceof ServerPlayer player ? player.getScoreboardName() : "wither_skeleton")
						+ " " + entity.getX() + " " + entity.getY() + " " + entity.getZ() + " health " + living.getHealth() + " of " + living.getMaxHealth();
				if (entity instanceof ServerPlayer player) {
					BlockPos below = new BlockPos((int) Math.floor(entity.getX()), (int) Math.floor(entity.getY()) - 1, (int) Math.floor(entity.getZ()));
					line += " " + player.gameMode.getGameModeForPlayer().name().toLowerCase() + " race "
							+ RaceAPI.getRaceFrom(player).getRace().map(race -> String.valueOf(RaceAPI.RACE_REGISTRY.getKey(race.getRace()))).orElse("none")
							+ " on " + level.getBlockState(below).block().name();
				}
				if (entity instanceof WitherSkeleton skeleton && skeleton.getTarget() instanceof ServerPlayer target) {
					line += " target " + target.getScoreboardName();
				}
				System.out.println(line);
			}
		}
	}
}
