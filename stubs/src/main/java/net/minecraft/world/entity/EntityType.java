// Stand-in for Minecraft's EntityType: makes entities of one kind.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.WitherSkeleton;

public record EntityType<T extends Entity>(Function<ServerLevel, T> factory) {
	public static final EntityType<WitherSkeleton> WITHER_SKELETON = new EntityType<>(WitherSkeleton::new);

	public T create(ServerLevel level) {
		// Never null here, unlike Minecraft's create.
		return factory.apply(level);
	}
}
