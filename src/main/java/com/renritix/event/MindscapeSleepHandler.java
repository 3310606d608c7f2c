/*
 * Moves sleeping players into the mindscape and back out. Each post tick, a first pass over all
 * players returns anyone in the mindscape without an active challenge and gives each sleeping
 * player at most one chance per sleep to be queued; a second pass counts down the queue and
 * teleports players who are still asleep. teleportToMindscape saves the player's dimension,
 * position, rotation and game mode in persistent data, builds the platform and starts the
 * challenge; returnToOrigin restores from that record and clears it. Logging in while in the
 * mindscape also triggers a return.
 */
package com.renritix.event;

import com.renritix.dimension.MindscapeDimension;
import com.renritix.registry.race.CultivationRaces;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 睡眠触发进入心象梦
 * 散修入睡后延迟2.5秒传送到心象梦，重登时自动传回
 */
@EventBusSubscriber(modid = "renritix", bus = EventBusSubscriber.Bus.GAME)
@SuppressWarnings("removal")
public class MindscapeSleepHandler {

	private static final String TAG_MINDSCAPE_ORIGIN = "mindscape_origin";
	private static final String TAG_FORCE_MINDSCAPE = "mindscape_force";
	private static final int DELAY_TICKS = 50; // 2.5 秒

	/** 待传送队列: playerUUID -> 剩余等待 tick */
	private static final Map<UUID, Integer> pendingTeleports = new HashMap<>();

	/** 已触发过检测的玩家集合（避免重复） */
	private static final Set<UUID> checkedPlayers = new HashSet<>();

	/**
	 * 检测睡眠 + 延迟传送
	 */
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// === 1. 检测入睡 ===
		for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
			// Iterates a copy because returnToOrigin moves players out of the level while the loop
			// runs.
			for (ServerPlayer player : List.copyOf(level.players())) {
				UUID uuid = player.getUUID();

				// 心象梦残留检测：在心象梦中但没有活跃挑战 → 传回
				if (player.level().dimension() == MindscapeDimension.MINDSCAPE_LEVEL
						&& !MindscapeChallengeManager.isInChallenge(uuid)) {
					// A player whose skeleton could not be spawned has no entry, so on the next
					// tick they are sent back without a victory.
					returnToOrigin(player, false);
					continue;
				}

				if (player.isSleeping()) {
					// checkedPlayers limits each sleep to one roll; it is cleared below once the
					// player is awake, so the next sleep rolls again.
					if (!checkedPlayers.contains(uuid) && !pendingTeleports.containsKey(uuid)) {
						checkedPlayers.add(uuid);
						checkAndScheduleTeleport(player);
					}
					continue;
				}

				// 醒来后清除标记
				checkedPlayers.remove(uuid);
			}
		}

		// === 2. 处理延迟传送 ===
		if (!pendingTeleports.isEmpty()) {
			Iterator<Map.Entry<UUID, Integer>> it = pendingTeleports.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<UUID, Integer> entry = it.next();
				UUID uuid = entry.getKey();
				// Scheduling happens earlier in the same tick, so the first decrement comes at
				// once: 50 becomes 49, and the teleport runs on the 50th tick counting the
				// scheduling one.
				int remaining = entry.getValue() - 1;

				ServerPlayer player = findPlayer(uuid);
				if (player == null) {
					it.remove();
					continue;
				}

				// 如果玩家已经不在睡眠状态，取消传送
				if (!player.isSleeping()) {
					it.remove();
					continue;
				}

				if (remaining <= 0) {
					it.remove();
					teleportToMindscape(player);
				} else {
					entry.setValue(remaining);
				}
			}
		}
	}

	private static void checkAndScheduleTeleport(ServerPlayer player) {
		CompoundTag persistentData = player.getPersistentData();
		boolean forced = persistentData.getBoolean(TAG_FORCE_MINDSCAPE);
		// With the force flag set, the race check and the roll are skipped; otherwise only the
		// Wastelander race passes, and only when nextFloat is at most 0.25.
		if (!forced) {
			Races raceData = RaceAPI.getRaceFrom(player);
			boolean isWastelander = raceData.getRace().map(instance -> instance.getRace() == CultivationRaces.WASTELANDER_RACE.get()).orElse(false);
			if (!isWastelander) return;
			if (player.getRandom().nextFloat() > 0.25f) return;
		}
		pendingTeleports.put(player.getUUID(), DELAY_TICKS);
	}

	/**
	 * 重新登陆时检测残留的心象梦标记
	 */
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.level().dimension() == MindscapeDimension.MINDSCAPE_LEVEL) {
				returnToOrigin(player, false);
			}
		}
	}

	/**
	 * 传送到心象梦
	 */
	public static void teleportToMindscape(ServerPlayer player) {
		ServerLevel mindscapeLevel = player.server.getLevel(MindscapeDimension.MINDSCAPE_LEVEL);
		// If the dimension is not loaded, nothing happens and the player keeps sleeping.
		if (mindscapeLevel == null) return;

		player.stopSleeping();

		// 保存原位置
		CompoundTag persistentData = player.getPersistentData();
		// The origin record holds the dimension id as a string plus position, rotation and game
		// mode id; returnToOrigin reads back exactly these keys.
		CompoundTag origin = new CompoundTag();
		origin.putString("dimension", player.level().dimension().location().toString());
		origin.putDouble("x", player.getX());
		origin.putDouble("y", player.getY());
		origin.putDouble("z", player.getZ());
		origin.putFloat("yRot", player.getYRot());
		origin.putFloat("xRot", player.getXRot());
		origin.putInt("gamemode", player.gameMode.getGameModeForPlayer().getId());
		persistentData.put(TAG_MINDSCAPE_ORIGIN, origin);
		// The force flag is used up only once the teleport actually happens.
		persistentData.remove(TAG_FORCE_MINDSCAPE);

		generatePlatform(mindscapeLevel);

		// The player arrives at z -5.5, facing the skeleton that spawns at z 5.5.
		player.teleportTo(mindscapeLevel, 0.5, 65.0, -5.5, 0f, 0f);
		player.setGameMode(GameType.ADVENTURE);
		player.sendSystemMessage(Component.literal("§7你进入了一处虚无..."));

		// 生成骷髅挑战
		MindscapeChallengeManager.startChallenge(player, mindscapeLevel);
	}

	/**
	 * 返回原世界
	 * @param victory true=胜利返回，false=失败返回
	 */
	public static void returnToOrigin(ServerPlayer player, boolean victory) {
		// 清理心象梦中的挑战状态
		ServerLevel mindscapeLevel = player.server.getLevel(MindscapeDimension.MINDSCAPE_LEVEL);
		// Challenge state is cleared first, so skeletons are discarded on every return, whatever
		// path calls it.
		if (mindscapeLevel != null) {
			MindscapeChallengeManager.cleanupForPlayer(player.getUUID(), mindscapeLevel);
		}
		CompoundTag persistentData = player.getPersistentData();
		// With no saved origin the player goes to the overworld's shared spawn in survival mode.
		if (!persistentData.contains(TAG_MINDSCAPE_ORIGIN)) {
			ServerLevel overworld = player.server.overworld();
			BlockPos spawn = overworld.getSharedSpawnPos();
			player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
			player.setGameMode(GameType.SURVIVAL);
			return;
		}

		CompoundTag origin = persistentData.getCompound(TAG_MINDSCAPE_ORIGIN);
		String dimId = origin.getString("dimension");
		double x = origin.getDouble("x");
		double y = origin.getDouble("y");
		double z = origin.getDouble("z");
		float yRot = origin.getFloat("yRot");
		float xRot = origin.getFloat("xRot");
		int gamemodeId = origin.getInt("gamemode");

		// Matches the saved dimension by id string; if no loaded level matches, the overworld is
		// used with the saved coordinates.
		ServerLevel targetLevel = null;
		for (ServerLevel level : player.server.getAllLevels()) {
			if (level.dimension().location().toString().equals(dimId)) {
				targetLevel = level;
				break;
			}
		}
		if (targetLevel == null) {
			targetLevel = player.server.overworld();
		}

		player.teleportTo(targetLevel, x, y, z, yRot, xRot);
		player.setGameMode(GameType.byId(gamemodeId));

		// Removing the record means a second return falls into the spawn branch above instead of
		// reusing old coordinates.
		persistentData.remove(TAG_MINDSCAPE_ORIGIN);

		if (victory) {
			// A victory sets the day time of the destination level to 1000.
			targetLevel.setDayTime(1000);
			player.sendSystemMessage(Component.literal("§6你的灵魂得到了淬炼"));
		} else {
			player.sendSystemMessage(Component.literal("§c太失望了..."));
		}
	}

	/**
	 * Lays a 20 by 20 stone layer at y 64 for x and z from -10 to 9, replacing only non-stone
	 * blocks, so an intact platform causes no block updates.
	 */
	private static void generatePlatform(ServerLevel level) {
		for (int x = -10; x <= 9; x++) {
			for (int z = -10; z <= 9; z++) {
				BlockPos pos = new BlockPos(x, 64, z);
				if (level.getBlockState(pos).isAir() || !level.getBlockState(pos).is(Blocks.STONE)) {
					level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
				}
			}
		}
	}

	/**
	 * Searches every level, unlike the mindscape-only lookup in MindscapeChallengeManager, so
	 * sleepers in any dimension are found.
	 */
	private static ServerPlayer findPlayer(UUID uuid) {
		for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
			ServerPlayer p = (ServerPlayer) level.getPlayerByUUID(uuid);
			if (p != null) return p;
		}
		return null;
	}

	/**
	 * 设置强制进入心象梦的标记
	 */
	public static void setForceFlag(ServerPlayer player) {
		player.getPersistentData().putBoolean(TAG_FORCE_MINDSCAPE, true);
	}

}
