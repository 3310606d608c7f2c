/*
 * Drives the mod end to end on one server, which the mod loader starts once for every test. A
 * seeded reincarnation file and a deleted general file check the config merge and its refresh
 * flag. Players who sleep, fight, die, quit or stray check trips to the mindscape and back. Chat
 * is read from standard output in the form "<name> text". Each test uses its own player name,
 * since the server keeps players by name, and skeletons in the shared mindscape are told apart by
 * their target.
 */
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
		// Without this file, loading writes it with defaults, so refresh starts off.
		Files.deleteIfExists(GENERAL);
		Files.createDirectories(REINCARNATION.getParent());
		// Read when the config loads; the padded, blank, repeated and null entries feed the merge
		// that the second test checks.
		Files.writeString(REINCARNATION, """
				{"Races": {"startingRaces": [" a", "renritix:monkey_race", "a", ""], "randomRaces": [" a", "renritix:monkey_race", "a", ""]},
				 "Skills": {"startingSkills": ["x ", null, "renritix:mischief", "x"]}}""");
		// Redirected before load, so messages printed while loading are caught in OUT too.
		System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
		server = ModLoader.load();
		mindscape = server.getLevel(MindscapeDimension.MINDSCAPE_LEVEL);
	}

	private static JsonObject read(Path file) throws Exception {
		return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
	}

	private static void tick(int ticks) {
		for (int i = 0; i < ticks; i++) server.tick();
	}

	private static ServerPlayer join(String name) {
		ServerPlayer player = server.join(name);
		// Moves the player away from the 0.5, 64, 0.5 spawn, so a return to where they slept can
		// be told apart from a return to spawn.
		player.teleportTo(server.overworld(), 100, 70, -40, 0f, 0f);
		return player;
	}

	private static ServerPlayer trip(ServerPlayer player) {
		// The flag sends a player of any race, and 50 ticks asleep is the delay before arrival.
		MindscapeSleepHandler.setForceFlag(player);
		player.startSleeping();
		tick(50);
		assertArrival(player);
		return player;
	}

	private static WitherSkeleton skeleton(ServerPlayer player) {
		// Skeletons of several players may share the mindscape, so the one aimed at this player is
		// picked; null means there is none.
		for (Entity entity : mindscape.getAllEntities()) {
			if (entity instanceof WitherSkeleton skeleton && skeleton.getTarget() == player) return skeleton;
		}
		return null;
	}

	private static void assertPlace(Entity entity, ResourceKey<Level> dimension, double x, double y, double z) {
		// Identity holds because ResourceKey keeps one shared instance per registry and id;
		// positions must match exactly.
		assertSame(dimension, entity.level().dimension());
		assertEquals(List.of(x, y, z), List.of(entity.getX(), entity.getY(), entity.getZ()));
	}

	private static void assertMessage(ServerPlayer player, String text) {
		// Output is cleared after each read, so only what was printed since the last check counts.
		String out = OUT.toString(StandardCharsets.UTF_8);
		OUT.reset();
		assertTrue(out.contains("<" + player.getScoreboardName() + "> " + text), out);
	}

	private static void assertArrival(ServerPlayer player) {
		assertPlace(player, MindscapeDimension.MINDSCAPE_LEVEL, 0.5, 65, -5.5);
		assertEquals(GameType.ADVENTURE, player.gameMode.getGameModeForPlayer());
		// Stone at -10,-10 and at 9,9, with air at 10,9, mark a floor of blocks from -10 to 9.
		assertTrue(mindscape.getBlockState(new BlockPos(-10, 64, -10)).is(Blocks.STONE));
		assertTrue(mindscape.getBlockState(new BlockPos(9, 64, 9)).is(Blocks.STONE));
		assertTrue(mindscape.getBlockState(new BlockPos(10, 64, 9)).isAir());
		assertNotNull(skeleton(player));
		assertMessage(player, "§7你进入了一处虚无...");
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
		// The user list [" a", monkey, "a", ""] becomes [a, wastelander, monkey]: entries are
		// trimmed, blanks and repeats are dropped, and the mod's ids go last in its own order;
		// skills drop the null entry the same way.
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
		// A padded entry that the merge would trim; it survives untouched, so with refresh off
		// nothing runs.
		reincarnation.Races.startingRaces = new ArrayList<>(List.of(" b"));
		String saved = Files.readString(REINCARNATION);
		MortalCultivationAddon.addToConfig();
		assertEquals(List.of(" b"), reincarnation.Races.startingRaces);
		assertEquals(saved, Files.readString(REINCARNATION));

		// The merged list is restored first, so with refresh on there is nothing to add, yet the
		// flag is still cleared.
		reincarnation.Races.startingRaces = races;
		ConfigRegistry.getConfig(MortalCultivationGeneralConfig.class).General.refresh = true;
		MortalCultivationAddon.addToConfig();
		assertEquals(saved, Files.readString(REINCARNATION));
		assertEquals(false, read(GENERAL).getAsJsonObject("General").get("refresh").getAsBoolean());
	}

	@Test
	void wastelandersSometimesGoAfter50TicksAndOtherRacesNever() {
		ServerPlayer wastelander = join("Sleeper");
		ServerPlayer other = join("Other");
		RaceAPI.getRaceFrom(wastelander).setRace(CultivationRaces.WASTELANDER_RACE.get(), false);
		int trips = 0;
		for (int i = 0; i < 100; i++) {
			wastelander.startSleeping();
			other.startSleeping();
			// Asleep for 49 ticks, neither player moves; only the 50th tick can take the
			// wastelander.
			tick(49);
			assertPlace(wastelander, Level.OVERWORLD, 100, 70, -40);
			tick(1);
			if (wastelander.level() == mindscape) {
				trips++;
				assertArrival(wastelander);
				// Dying sends them back to 100, 70, -40 for the next round.
				wastelander.hurt(100);
			}
			assertPlace(other, Level.OVERWORLD, 100, 70, -40);
			wastelander.stopSleeping();
			tick(1);
		}
		// Trips are random, so only a rate is required: 10 to 45 trips in 100 sleeps.
		assertTrue(trips >= 10 && trips <= 45, trips + " trips in 100 sleeps");
	}

	@Test
	void forceFlagSurvivesWakingAndIsClearedOnArrival() {
		ServerPlayer player = join("Forced");
		MindscapeSleepHandler.setForceFlag(player);
		player.startSleeping();
		tick(30);
		player.stopSleeping();
		tick(30);
		// Thirty ticks asleep, then thirty awake: never 50 in a row, so there is no trip.
		assertPlace(player, Level.OVERWORLD, 100, 70, -40);
		trip(player).hurt(100);
		player.startSleeping();
		tick(50);
		// This player has no race, so staying home through a full 50-tick sleep shows that arrival
		// cleared the flag.
		assertPlace(player, Level.OVERWORLD, 100, 70, -40);
		player.stopSleeping();
	}

	@Test
	void skeletonIsKeptInItsSquareOnItsPlayerAndReplacedAfter20Ticks() {
		ServerPlayer player = trip(join("Fighter"));
		WitherSkeleton skeleton = skeleton(player);
		// The skeleton starts 11 blocks from the player along z, at 5.5 against the player's -5.5.
		assertEquals(List.of(60f, 60f), List.of(skeleton.getHealth(), skeleton.getMaxHealth()));
		assertEquals(1.0, skeleton.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue());
		assertPlace(skeleton, MindscapeDimension.MINDSCAPE_LEVEL, 0.5, 65, 5.5);
		// x 10 and y 60 lie inside its allowed space, while x 10.5 and y 59.5 do not; when
		// outside, it is sent back to its start within one tick and its target is given back.
		skeleton.teleportTo(10, 60, -10);
		tick(1);
		assertPlace(skeleton, MindscapeDimension.MINDSCAPE_LEVEL, 10, 60, -10);
		skeleton.teleportTo(10.5, 65, 0);
		tick(1);
		assertPlace(skeleton, MindscapeDimension.MINDSCAPE_LEVEL, 0.5, 65, 5.5);
		skeleton.teleportTo(0, 59.5, 0);
		skeleton.setTarget(null);
		tick(1);
		assertPlace(skeleton, MindscapeDimension.MINDSCAPE_LEVEL, 0.5, 65, 5.5);
		assertSame(player, skeleton.getTarget());

		skeleton.discard();
		// Nineteen ticks after a discard there is still no skeleton, and the 20th tick brings a
		// fresh one.
		tick(19);
		assertNull(skeleton(player));
		assertPlace(player, MindscapeDimension.MINDSCAPE_LEVEL, 0.5, 65, -5.5);
		tick(1);
		assertEquals(60f, skeleton(player).getHealth());
		player.hurt(100);
	}

	@Test
	void killingTheSkeletonMakesThePlayerHumanAndReturnsThem() {
		ServerPlayer player = join("Victor");
		// In creative and out in creative: the adventure mode set for the trip is undone.
		player.setGameMode(GameType.CREATIVE);
		server.overworld().setDayTime(0);
		trip(player);
		skeleton(player).hurt(60);
		assertPlace(player, Level.OVERWORLD, 100, 70, -40);
		assertEquals(GameType.CREATIVE, player.gameMode.getGameModeForPlayer());
		assertSame(TensuraRaces.HUMAN.get(), RaceAPI.getRaceFrom(player).getRace().orElseThrow().getRace());
		assertEquals(1000, server.overworld().getDayTime());
		assertMessage(player, "§6你的灵魂得到了淬炼");
	}

	@Test
	void dyingInTheMindscapeReturnsThePlayerAtHalfHealth() {
		ServerPlayer player = trip(join("Loser"));
		player.hurt(100);
		assertPlace(player, Level.OVERWORLD, 100, 70, -40);
		// Health is 10 on return, and no new skeleton appears after 20 ticks, unlike when the
		// player stays.
		assertEquals(10f, player.getHealth());
		assertMessage(player, "§c太失望了...");
		tick(20);
		assertNull(skeleton(player));
	}

	@Test
	void playerWhoQuitInTheMindscapeReturnsOnLogin() {
		ServerPlayer player = trip(join("Leaver"));
		server.quit(player);
		tick(1);
		assertNull(skeleton(player));
		server.join("Leaver");
		// join gives back the same kept object, so player still refers to them.
		assertPlace(player, Level.OVERWORLD, 100, 70, -40);
		assertMessage(player, "§c太失望了...");
	}

	@Test
	void strayInTheMindscapeGoesToTheWorldSpawn() {
		ServerPlayer player = join("Stray");
		player.teleportTo(mindscape, 0, 65, 0, 0f, 0f);
		player.setGameMode(GameType.CREATIVE);
		// The spawn is 0, 64, 0 plus 0.5 on x and z, and the mode becomes survival whatever it
		// was.
		tick(1);
		assertPlace(player, Level.OVERWORLD, 0.5, 64, 0.5);
		assertEquals(GameType.SURVIVAL, player.gameMode.getGameModeForPlayer());
	}
}
