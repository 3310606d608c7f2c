// Stand-in for the Tensura mod's entry: registers its reincarnation config and races, as that mod does when it loads.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.registry.race.TensuraRaces;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("tensura")
public class Tensura {

	public Tensura(IEventBus modEventBus) {
		ConfigRegistry.registerConfig(new ReincarnationConfig());
		TensuraRaces.RACES.register(modEventBus);
	}
}
