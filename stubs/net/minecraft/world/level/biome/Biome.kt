// Stand-in for the game's biomes (the game is the host and is not rebuilt).
package net.minecraft.world.level.biome

class Biome
