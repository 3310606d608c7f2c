// Stand-in for NeoForge's DeferredRegister: entries made and added to their registry on register(bus).
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
	private final Registry<T> registry;
	private final String namespace;
	private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

	private DeferredRegister(Registry<T> registry, String namespace) {
		this.registry = registry;
		this.namespace = namespace;
	}

	public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
		return new DeferredRegister<>(registry, namespace);
	}

	public Supplier<T> register(String name, Supplier<? extends T> factory) {
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
		entries.put(id, factory);
		return () -> registry.get(id);
	}

	public void register(IEventBus bus) {
		// Adds every entry at once, where NeoForge only adds a listener here and registers the
		// entries when the registry event fires.
		entries.forEach((id, factory) -> registry.register(id, factory.get()));
	}
}
