package com.renritix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renritix.config.MortalCultivationGeneralConfig;
import com.renritix.dimension.MindscapeDimension;
import com.renritix.event.MindscapeSleepHandler;
import com.renritix.registry.race.CultivationRaces;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.registry.race.TensuraRaces;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs in target/, on the server the loader starts, as Main does.
class RenritixTest {
	private static final Path GENERAL = Path.of("config/renritix/general.json");
	private static final Path REINCARNATION = Path.of("config/tensura/reincarnation.json");
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static MinecraftServer server;
	private static ServerLevel mindscape;

	@BeforeAll
	static void start() throws Exception {
		Files.deleteIfExists(GENERAL);
		Files.createDirectories(REINCARNATION.getParent());
		Files.writeString(REINCARNATION, """
				{"Races": {"startingRaces": [" a", "renritix:monkey_race", "a", ""], "randomRaces": [" a", "renritix:monkey_race", "a", ""]},
				 "Skills": {"startingSkills": ["x ", null, "renritix:mischief", "x"]}}""");
		System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
		server = ModLoader.load();
		mindscape = server.getLevel(MindscapeDimension.MINDSCAPE_LEVEL);
	}

	private static JsonObject read(Path file) throws Exception {
		return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
	}

	@Test
	void startRegistersConfigRacesAndMindscape() {
		assertTrue(Files.exists(GENERAL));
		assertNotNull(CultivationRaces.WASTELANDER_RACE.get());
		assertNotNull(mindscape);
	}

	@Test
	void startAppendsRacesAndSkillToUserEntries() throws Exception {
		JsonObject reincarnation = read(REINCARNATION);
		String races = "[\"a\",\"renritix:wastelander_race\",\"renritix:monkey_race\"]";
		assertEquals(races, reincarnation.getAsJsonObject("Races").get("startingRaces").toString());
		assertEquals(races, reincarnation.getAsJsonObject("Races").get("randomRaces").toString());
		assertEquals("[\"x\",\"renritix:mischief\"]", reincarnation.getAsJsonObject("Skills").get("startingSkills").toString());
		assertEquals(false, read(GENERAL).getAsJsonObject("General").get("refresh").getAsBoolean());
	}

	@Test
	void refreshOffLeavesConfigAloneAndRefreshOnIsClearedEvenWithoutChange() throws Exception {
		ReincarnationConfig reincarnation = ConfigRegistry.getConfig(ReincarnationConfig.class);
		List<String> races = reincarnation.Races.startingRaces;
		reincarnation.Races.startingRaces = new ArrayList<>(List.of(" b"));
		String saved = Files.readString(REINCARNATION);
		MortalCultivationAddon.addToConfig();
		assertEquals(List.of(" b"), reincarnation.Races.startingRaces);
		assertEquals(saved, Files.readString(REINCARNATION));

		reincarnation.Races.startingRaces = races;
		ConfigRegistry.getConfig(MortalCultivationGeneralConfig.class).General.refresh = true;
		MortalCultivationAddon.addToConfig();
		assertEquals(saved, Files.readString(REINCARNATION));
		assertEquals(false, read(GENERAL).getAsJsonObject("General").get("refresh").getAsBoolean());
	}
}
