// Working replacement for ManasCore's race instance: the race one entity has.
package io.github.manasmods.manascore.race.api;

public record RaceInstance(Race race) {

	public Race getRace() {
		return race;
	}
}
