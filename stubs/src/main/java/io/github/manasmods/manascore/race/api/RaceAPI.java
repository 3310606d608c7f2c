// Working replacement for ManasCore's RaceAPI: the race registry and each entity's race data.
package io.github.manasmods.manascore.race.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.Entity;

public class RaceAPI {
	public static final Registry<Race> RACE_REGISTRY = new Registry<>();
	private static final Map<UUID, Races> RACES = new HashMap<>();

	public static Races getRaceFrom(Entity entity) {
		return RACES.computeIfAbsent(entity.getUUID(), uuid -> new Races());
	}
}
