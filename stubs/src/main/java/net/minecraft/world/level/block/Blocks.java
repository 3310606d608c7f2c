// Stand-in for Minecraft's Blocks: the blocks the mod uses.
package net.minecraft.world.level.block;

public class Blocks {
	public static final Block AIR = new Block("air");
	public static final Block STONE = new Block("stone");
}
