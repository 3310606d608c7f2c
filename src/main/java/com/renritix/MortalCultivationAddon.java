/*
 * Registers a general config and a race registry on the mod event bus, then during common setup
 * rewrites the reincarnation config so this mod's races and starting skill appear once each, at
 * the end of each list. addToConfig checks the refresh flag and normalizes three lists through
 * normalizeManagedEntries. It assigns the lists only if one differs, then clears the flag and
 * saves all configs, so later launches skip the rewrite until the flag is set again.
 */
package com.renritix;

import com.mojang.logging.LogUtils;
import com.renritix.config.MortalCultivationGeneralConfig;
import com.renritix.registry.race.CultivationRaces;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod("renritix")
public class MortalCultivationAddon {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These ids go into both the starting and the random race lists.
     */
    private static final List<String> CULTIVATION_RACES = List.of(
            "renritix:wastelander_race",
            "renritix:monkey_race"
    );

    private static final List<String> STARTING_SKILLS = List.of(
            "renritix:mischief"
    );

    public MortalCultivationAddon(IEventBus modEventBus) {
        ConfigRegistry.registerConfig(new MortalCultivationGeneralConfig());
        CultivationRaces.RACES.register(modEventBus);
        // The rewrite waits for common setup instead of running in the constructor; being public
        // static, addToConfig can also be called directly.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> addToConfig());
    }

    public static void addToConfig() {
        try {
            MortalCultivationGeneralConfig config = ConfigRegistry.getConfig(MortalCultivationGeneralConfig.class);
            if (config == null) {
                LOGGER.warn("MortalCultivationGeneralConfig is not registered, skipping Mortal Cultivation injection.");
                return;
            }

            if (!config.General.refresh) {
                LOGGER.info("Mortal Cultivation ReincarnationConfig refresh is disabled, skipping injection.");
                return;
            }

            ReincarnationConfig reinc = ConfigRegistry.getConfig(ReincarnationConfig.class);
            if (reinc == null || reinc.Races == null || reinc.Skills == null) {
                LOGGER.warn("ReincarnationConfig is unavailable, skipping Mortal Cultivation injection.");
                return;
            }

            List<String> startingRaces = normalizeManagedEntries(reinc.Races.startingRaces, CULTIVATION_RACES);
            List<String> randomRaces = normalizeManagedEntries(reinc.Races.randomRaces, CULTIVATION_RACES);
            List<String> startingSkills = normalizeManagedEntries(reinc.Skills.startingSkills, STARTING_SKILLS);
            // List equality checks order, so [monkey_race, "a"] counts as changed even though it
            // becomes ["a", wastelander_race, monkey_race] with the same ids.
            boolean changed = !startingRaces.equals(reinc.Races.startingRaces)
                    || !randomRaces.equals(reinc.Races.randomRaces)
                    || !startingSkills.equals(reinc.Skills.startingSkills);

            if (changed) {
                reinc.Races.startingRaces = startingRaces;
                reinc.Races.randomRaces = randomRaces;
                reinc.Skills.startingSkills = startingSkills;
                LOGGER.info("Mortal Cultivation ReincarnationConfig entries normalized.");
            } else {
                LOGGER.info("Mortal Cultivation ReincarnationConfig entries are already normalized.");
            }

            // The flag is cleared even when nothing changed, and one save writes both the cleared
            // flag and any reassigned lists.
            config.General.refresh = false;
            ConfigRegistry.saveAllConfigs();
            LOGGER.info("Mortal Cultivation ReincarnationConfig refresh disabled, config saved.");
        } catch (Exception e) {
            LOGGER.error("Failed to inject Mortal Cultivation config: {}", e.getMessage(), e);
        }
    }

    // Keeps the user's entries (trimmed, without blanks or managed ones) and appends the managed entries at the end.
    private static List<String> normalizeManagedEntries(List<String> current, List<String> managed) {
        // The set gives fast lookups for the managed-entry filter below.
        Set<String> managedSet = Set.copyOf(managed);
        // Keeps the user's order and drops duplicates, e.g. [" a",
        // "renritix:monkey_race", "a"] becomes ["a", wastelander_race, monkey_race].
        LinkedHashSet<String> normalized = new LinkedHashSet<>();

        if (current != null) {
            current.stream()
                    .filter(Objects::nonNull)
                    .map(String::trim)
                    .filter(value -> !value.isEmpty())
                    .filter(value -> !managedSet.contains(value))
                    .forEach(normalized::add);
        }

        // Managed ids were filtered out above, so they always land at the end in their declared
        // order.
        normalized.addAll(managed);
        // A null current list yields just the managed entries.
        return new ArrayList<>(normalized);
    }
}
