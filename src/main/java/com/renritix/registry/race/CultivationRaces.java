/*
 * Registers one race, renritix:wastelander_race, through a deferred register on the race registry;
 * the entry only exists once RACES has been registered with an event bus.
 */
package com.renritix.registry.race;

import io.github.manasmods.manascore.race.api.Race;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.function.Supplier;

import net.neoforged.neoforge.registries.DeferredRegister;

public class CultivationRaces {

	public static final DeferredRegister<Race> RACES = DeferredRegister.create(RaceAPI.RACE_REGISTRY, "renritix");

	public static final Supplier<Race> WASTELANDER_RACE = RACES.register("wastelander_race", Race::new);

}
