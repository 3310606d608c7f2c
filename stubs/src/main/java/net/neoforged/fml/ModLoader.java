// Stand-in for NeoForge's mod loader: loads the mods under this class root and starts the server, once per JVM.
package net.neoforged.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ModLoader {
	private static MinecraftServer server;

	public static synchronized MinecraftServer load() throws Exception {
		if (server != null) return server;
		Path root = Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.map(root::relativize).sorted().toList();
		}
		IEventBus modBus = BusBuilder.builder().build();
		List<ResourceKey<Level>> dimensions = new ArrayList<>(List.of(Level.OVERWORLD));
		for (Path file : files) {
			String name = file.toString();
			if (name.endsWith(".class")) {
				Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace(file.getFileSystem().getSeparator(), "."));
				EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
				if (subscriber != null) {
					(subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
				}
				if (type.isAnnotationPresent(Mod.class)) {
					// Only a constructor that takes just the mod bus is tried, where NeoForge also
					// accepts ones that take a ModContainer or Dist.
					type.getConstructor(IEventBus.class).newInstance(modBus);
				}
			} else if (file.getNameCount() == 4 && file.startsWith("data") && file.getName(2).toString().equals("dimension") && name.endsWith(".json")) {
				String path = file.getFileName().toString();
				dimensions.add(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(file.getName(1).toString(), path.substring(0, path.length() - 5))));
			}
		}
		modBus.post(new FMLCommonSetupEvent());
		server = new MinecraftServer(dimensions);
		ServerLifecycleHooks.handleServerAboutToStart(server);
		return server;
	}
}
