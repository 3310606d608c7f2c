/*
 * Runs a kill-the-skeleton challenge for players inside the mindscape dimension.
 * MindscapeSleepHandler.teleportToMindscape calls startChallenge, which spawns one tagged wither
 * skeleton per player and records its entity id in activeChallenges. Each server tick the loop
 * keeps that skeleton on the platform and targeting its owner, and spawns a new one after 20 ticks
 * in a row without it. A kill can be reported by the death, damage or leave-level hook;
 * completeVictory removes the map entry first, so only the first of them acts. A player's death
 * there is cancelled and turned into a defeat return; both outcomes go through
 * MindscapeSleepHandler.returnToOrigin.
 */
package com.renritix.event;

import com.renritix.dimension.MindscapeDimension;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.tensura.registry.race.TensuraRaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 心象梦中的骷髅挑战管理器
 * 睡眠触发入睡后在心象梦世界生成一个持续追击的骷髅怪物
 * 击杀骷髅怪物即胜利，随后自动通过 MindscapeSleepHandler.returnToOrigin 返回
 */
@EventBusSubscriber(modid = "renritix", bus = EventBusSubscriber.Bus.GAME)
public class MindscapeChallengeManager {

	/** 骷髅缺失时等待多少 tick 再确认，避免短暂的实体查询失败误触发新骷髅 */
	private static final int MISSING_ENTITY_RESPAWN_TICKS = 20;

	/**
	 * Both tags are written into the skeleton's persistent data, so isChallengeSkeleton can match
	 * a player's skeletons by owner even when the stored entity id no longer resolves.
	 */
	private static final String TAG_CHALLENGE_SKELETON = "renritix_mindscape_challenge";
	private static final String TAG_CHALLENGE_OWNER = "renritix_mindscape_owner";

	/** 记录每个玩家进入心象梦后挑战中的骷髅ID (playerUUID -> skeletonEntityID) */
	private static final Map<UUID, Integer> activeChallenges = new HashMap<>();

	/** 记录挑战中骷髅连续缺失的 tick 数，用于避免瞬时实体查询失败导致多只骷髅 */
	private static final Map<UUID, Integer> missingChallengeEntityTicks = new HashMap<>();

	/**
	 * 在心象梦中启动追击挑战
	 */
	public static void startChallenge(ServerPlayer player, ServerLevel mindscapeLevel) {
		// Discards any skeleton left from an earlier challenge of this player before spawning, so
		// a restart never leaves two chasing them.
		cleanupChallenge(player.getUUID(), mindscapeLevel);
		activeChallenges.remove(player.getUUID());
		missingChallengeEntityTicks.remove(player.getUUID());

		spawnChallengeSkeleton(player, mindscapeLevel);
	}

	/**
	 * Discards every tagged skeleton of this player first, then records the new id and resets the
	 * missing counter; on failure it returns false and leaves activeChallenges untouched.
	 */
	private static boolean spawnChallengeSkeleton(ServerPlayer player, ServerLevel mindscapeLevel) {
		cleanupChallengeSkeletons(player.getUUID(), mindscapeLevel);

		Integer skeletonEntityId = createChallengeSkeleton(player, mindscapeLevel);
		if (skeletonEntityId == null) return false;

		activeChallenges.put(player.getUUID(), skeletonEntityId);
		missingChallengeEntityTicks.remove(player.getUUID());
		return true;
	}

	/**
	 * Spawns at (0.5, 65, 5.5), standing on the stone layer at y 64 and 11 blocks from the
	 * player's arrival point at z -5.5.
	 */
	private static Integer createChallengeSkeleton(ServerPlayer player, ServerLevel mindscapeLevel) {
		WitherSkeleton skeleton = EntityType.WITHER_SKELETON.create(mindscapeLevel);
		if (skeleton == null) return null;

		skeleton.setPos(0.5, 65.0, 5.5);

		// Base and current health are both set, so the skeleton starts at 60 of 60 rather than at
		// its default health.
		skeleton.getAttribute(Attributes.MAX_HEALTH).setBaseValue(60.0);
		skeleton.setHealth(60.0f);

		skeleton.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);

		skeleton.setTarget(player);
		// Persistence keeps the skeleton from despawning while the player is still fighting.
		skeleton.setPersistenceRequired();
		skeleton.getPersistentData().putBoolean(TAG_CHALLENGE_SKELETON, true);
		skeleton.getPersistentData().putUUID(TAG_CHALLENGE_OWNER, player.getUUID());

		// A rejected add returns null, so spawnChallengeSkeleton reports failure and the tick loop
		// tries again.
		if (!mindscapeLevel.addFreshEntity(skeleton)) return null;

		return skeleton.getId();
	}

	/**
	 * Tick 循环 — 持续追击、越界传送回去、平台死亡回去、目标重置
	 */
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (activeChallenges.isEmpty()) return;

		Iterator<Map.Entry<UUID, Integer>> iterator = activeChallenges.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Integer> entry = iterator.next();
			UUID playerUUID = entry.getKey();
			int skeletonId = entry.getValue();

			// 查找所有世界中心象梦世界
			ServerLevel mindscapeLevel = null;
			// The mindscape level is looked up per entry; if it is not loaded, the challenge is
			// dropped without touching any entity.
			for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
				if (level.dimension() == MindscapeDimension.MINDSCAPE_LEVEL) {
					mindscapeLevel = level;
					break;
				}
			}
			if (mindscapeLevel == null) {
				iterator.remove();
				missingChallengeEntityTicks.remove(playerUUID);
				continue;
			}

			// 查找在该世界的玩家
			ServerPlayer player = findPlayerInMindscape(playerUUID);
			// findPlayerInMindscape returns null for players who are offline or in another
			// dimension, so leaving the mindscape ends the challenge and discards its skeletons.
			if (player == null) {
				cleanupChallenge(playerUUID, mindscapeLevel);
				iterator.remove();
				continue;
			}

			Entity entity = mindscapeLevel.getEntity(skeletonId);
			if (!(entity instanceof WitherSkeleton)) {
				// The id can go stale, for example after the entity is reloaded; the tag scan
				// finds the skeleton again, and the stored id is updated so findChallengeOwner
				// matches it on its death.
				WitherSkeleton taggedSkeleton = findChallengeSkeleton(mindscapeLevel, playerUUID);
				if (taggedSkeleton != null) {
					entity = taggedSkeleton;
					entry.setValue(taggedSkeleton.getId());
				}
			}

			if (!(entity instanceof WitherSkeleton skeleton) || !skeleton.isAlive() || skeleton.isRemoved()) {
				// Counts consecutive ticks without a live skeleton: the first miss gives 1, the
				// twentieth gives 20 and triggers a respawn; while spawning fails, the count keeps
				// rising and a spawn is tried every tick.
				int missingTicks = missingChallengeEntityTicks.merge(playerUUID, 1, Integer::sum);
				if (missingTicks >= MISSING_ENTITY_RESPAWN_TICKS && spawnChallengeSkeleton(player, mindscapeLevel)) {
					entry.setValue(activeChallenges.get(playerUUID));
					missingChallengeEntityTicks.remove(playerUUID);
				}
				continue;
			}
			// Any tick with a live skeleton resets the count, so short gaps never add up to a
			// respawn.
			missingChallengeEntityTicks.remove(playerUUID);

			double sx = skeleton.getX();
			double sz = skeleton.getZ();
			// The platform covers block x and z from -10 to 9, so coordinates outside -10 to 10
			// mean the skeleton has left it.
			boolean outOfBounds = sx < -10 || sx > 10 || sz < -10 || sz > 10;
			if (outOfBounds) {
				skeleton.teleportTo(0.5, 65.0, 5.5);
			}

			// Y 60 is below the platform top at 65, so a skeleton that has fallen off is put back
			// at its spawn point.
			if (skeleton.getY() < 60) {
				skeleton.teleportTo(0.5, 65.0, 5.5);
			}

			// 目标重置 — 确保始终追击玩家
			if (skeleton.getTarget() != player) {
				skeleton.setTarget(player);
			}
		}
	}

	/**
	 * 骷髅死亡 → 胜利；玩家死亡 → 失败，自动返回原维度
	 */
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// Only skeletons in the mindscape whose id is recorded in activeChallenges count; any
		// other wither skeleton death is ignored.
		if (event.getEntity() instanceof WitherSkeleton skeleton) {
			if (skeleton.level().dimension() != MindscapeDimension.MINDSCAPE_LEVEL) return;

			UUID playerUUID = findChallengeOwner(skeleton.getId());
			if (playerUUID != null) {
				completeVictory(playerUUID);
			}
			return;
		}

		if (event.getEntity() instanceof ServerPlayer player) {
			if (player.level().dimension() == MindscapeDimension.MINDSCAPE_LEVEL) {
				// 取消原版死亡，恢复一半生命值后返回
				event.setCanceled(true);
				player.setHealth(player.getMaxHealth() / 2.0f);
				cleanupChallenge(player.getUUID(), (ServerLevel) player.level());
				activeChallenges.remove(player.getUUID());
				missingChallengeEntityTicks.remove(player.getUUID());
				onDefeat(player);
			}
		}
	}

	/**
	 * Catches a hit that leaves health at 0 or less; whichever kill hook runs first removes the
	 * entry, so later hooks find no owner and do nothing.
	 */
	@SubscribeEvent
	public static void onLivingDamagePost(LivingDamageEvent.Post event) {
		if (!(event.getEntity() instanceof WitherSkeleton skeleton)) return;
		if (skeleton.level().dimension() != MindscapeDimension.MINDSCAPE_LEVEL) return;
		if (skeleton.getHealth() > 0) return;

		UUID playerUUID = findChallengeOwner(skeleton.getId());
		if (playerUUID != null) {
			completeVictory(playerUUID);
		}
	}

	@SubscribeEvent
	public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
		if (!(event.getEntity() instanceof WitherSkeleton skeleton)) return;
		if (event.getLevel().dimension() != MindscapeDimension.MINDSCAPE_LEVEL) return;
		// Only removal with reason KILLED counts; discards done by the cleanup methods use a
		// different reason and do not win the challenge.
		if (skeleton.getRemovalReason() != Entity.RemovalReason.KILLED) return;

		UUID playerUUID = findChallengeOwner(skeleton.getId());
		if (playerUUID != null) {
			completeVictory(playerUUID);
		}
	}

	/**
	 * 胜利 → 返回原维度
	 */
	private static void onVictory(ServerPlayer player) {
		Races raceData = RaceAPI.getRaceFrom(player);
		// Sets the player's race to Human before the return.
		raceData.setRace(TensuraRaces.HUMAN.get(), false);
		raceData.markDirty();
		MindscapeSleepHandler.returnToOrigin(player, true);
	}

	/**
	 * The entry is removed first, so a second kill hook for the same skeleton finds no owner; the
	 * victory return only happens if the player is still in the mindscape.
	 */
	private static void completeVictory(UUID playerUUID) {
		Integer skeletonId = activeChallenges.remove(playerUUID);
		missingChallengeEntityTicks.remove(playerUUID);
		ServerLevel mindscapeLevel = null;
		for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
			if (level.dimension() == MindscapeDimension.MINDSCAPE_LEVEL) {
				mindscapeLevel = level;
				break;
			}
		}
		if (mindscapeLevel != null && skeletonId != null) {
			Entity entity = mindscapeLevel.getEntity(skeletonId);
			if (entity != null && !entity.isRemoved()) {
				entity.discard();
			}
			cleanupChallengeSkeletons(playerUUID, mindscapeLevel);
		}
		ServerPlayer player = findPlayerInMindscape(playerUUID);
		if (player != null) {
			onVictory(player);
		}
	}

	/**
	 * 失败 → 返回原维度
	 */
	private static void onDefeat(ServerPlayer player) {
		MindscapeSleepHandler.returnToOrigin(player, false);
	}

	/**
	 * Discards the tracked and tagged skeletons but keeps the activeChallenges entry, so the tick
	 * loop can drop it through its iterator without a ConcurrentModificationException.
	 */
	private static void cleanupChallenge(UUID playerUUID, ServerLevel mindscapeLevel) {
		Integer skeletonId = activeChallenges.get(playerUUID);
		if (skeletonId != null) {
			Entity entity = mindscapeLevel.getEntity(skeletonId);
			if (entity != null) {
				entity.discard();
			}
		}
		cleanupChallengeSkeletons(playerUUID, mindscapeLevel);
		missingChallengeEntityTicks.remove(playerUUID);
	}

	/**
	 * Full teardown used by returnToOrigin: discards the skeletons and clears both maps for the
	 * player.
	 */
	public static void cleanupForPlayer(UUID playerUUID, ServerLevel mindscapeLevel) {
		cleanupChallenge(playerUUID, mindscapeLevel);
		activeChallenges.remove(playerUUID);
		missingChallengeEntityTicks.remove(playerUUID);
	}

	/**
	 * Linear search by value that returns the first player whose recorded id equals skeletonId, or
	 * null.
	 */
	private static UUID findChallengeOwner(int skeletonId) {
		for (Map.Entry<UUID, Integer> entry : activeChallenges.entrySet()) {
			if (entry.getValue() == skeletonId) {
				return entry.getKey();
			}
		}
		return null;
	}

	private static WitherSkeleton findChallengeSkeleton(ServerLevel mindscapeLevel, UUID playerUUID) {
		for (Entity entity : mindscapeLevel.getAllEntities()) {
			if (isChallengeSkeleton(entity, playerUUID)) {
				return (WitherSkeleton) entity;
			}
		}
		return null;
	}

	/**
	 * Collects the matches before discarding them, so the level's entity collection is not changed
	 * while it is being iterated.
	 */
	private static void cleanupChallengeSkeletons(UUID playerUUID, ServerLevel mindscapeLevel) {
		List<Entity> toDiscard = new ArrayList<>();
		for (Entity entity : mindscapeLevel.getAllEntities()) {
			if (isChallengeSkeleton(entity, playerUUID) && !entity.isRemoved()) {
				toDiscard.add(entity);
			}
		}
		for (Entity entity : toDiscard) {
			entity.discard();
		}
	}

	private static boolean isChallengeSkeleton(Entity entity, UUID playerUUID) {
		if (!(entity instanceof WitherSkeleton)) return false;
		if (!entity.getPersistentData().getBoolean(TAG_CHALLENGE_SKELETON)) return false;
		if (!entity.getPersistentData().hasUUID(TAG_CHALLENGE_OWNER)) return false;
		return entity.getPersistentData().getUUID(TAG_CHALLENGE_OWNER).equals(playerUUID);
	}

	/**
	 * Returns a player only if they are in the mindscape level; a player in any other dimension
	 * gives null.
	 */
	private static ServerPlayer findPlayerInMindscape(UUID uuid) {
		for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
			if (level.dimension() == MindscapeDimension.MINDSCAPE_LEVEL) {
				return (ServerPlayer) level.getPlayerByUUID(uuid);
			}
		}
		return null;
	}

	/**
	 * Lets MindscapeSleepHandler return players who are in the mindscape without a running
	 * challenge.
	 */
	public static boolean isInChallenge(UUID uuid) {
		return activeChallenges.containsKey(uuid);
	}

}
