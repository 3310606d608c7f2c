// Stand-in for Tensura's ReincarnationConfig: the races and skills a reincarnated player may get.
package io.github.manasmods.tensura.config;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

import java.util.ArrayList;
import java.util.List;

public class ReincarnationConfig extends ManasConfig {

	@Override
	public String getFileName() {
		return "tensura/reincarnation";
	}

	public Races Races = new Races();
	public static class Races extends ManasSubConfig {
		public List<String> startingRaces = new ArrayList<>();
		public List<String> randomRaces = new ArrayList<>();
	}

	public Skills Skills = new Skills();
	public static class Skills extends ManasSubConfig {
		public List<String> startingSkills = new ArrayList<>();
	}
}
