// Stand-in for the game's fluid states (the game is the host and is not rebuilt): empty or a source.
package net.minecraft.world.level.material

class FluidState private constructor(val isEmpty: Boolean) {
    companion object {
        @JvmField val EMPTY = FluidState(true)
        @JvmField val FULL = FluidState(false)
    }
}
