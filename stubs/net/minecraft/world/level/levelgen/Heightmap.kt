// Stand-in for the game's heightmaps (the game is the host and is not rebuilt).
package net.minecraft.world.level.levelgen

class Heightmap {
    enum class Types { MOTION_BLOCKING_NO_LEAVES }
}
