// Stand-in for the game's collision shapes (the game is the host and is not rebuilt): empty or a full cube.
package net.minecraft.world.phys.shapes

class VoxelShape private constructor(val isEmpty: Boolean) {
    companion object {
        @JvmField val EMPTY = VoxelShape(true)
        @JvmField val BLOCK = VoxelShape(false)
    }
}
