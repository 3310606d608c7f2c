// Stand-in for Tensura's TensuraRaces: its human race.
package io.github.manasmods.tensura.registry.race;

import io.github.manasmods.manascore.race.api.Race;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.function.Supplier;

import net.neoforged.neoforge.registries.DeferredRegister;

public class TensuraRaces {
	public static final DeferredRegister<Race> RACES = DeferredRegister.create(RaceAPI.RACE_REGISTRY, "tensura");
	public static final Supplier<Race> HUMAN = RACES.register("human", Race::new);
}
