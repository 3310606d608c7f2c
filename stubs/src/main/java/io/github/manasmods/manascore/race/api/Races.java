// Working replacement for ManasCore's Races: an entity's race data.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;

public class Races {
	private RaceInstance race;

	public Optional<RaceInstance> getRace() {
		return Optional.ofNullable(race);
	}

	public void setRace(Race race, boolean update) {
		this.race = new RaceInstance(race);
	}

	public void markDirty() {
		// Nothing is synced to clients here.
	}
}
