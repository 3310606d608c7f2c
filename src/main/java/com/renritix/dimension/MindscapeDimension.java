/*
 * Names the key renritix:mindscape in the dimension registry; the server's getLevel takes it to
 * find the mindscape level, and the tests compare dimensions to it.
 */
package com.renritix.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * 心象梦维度，由 data/renritix/dimension/mindscape.json 定义
 */
public class MindscapeDimension {

	public static final ResourceKey<Level> MINDSCAPE_LEVEL = ResourceKey.create(Registries.DIMENSION,
			ResourceLocation.fromNamespaceAndPath("renritix", "mindscape"));

}
