// Stand-in for the game's blocks (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.level.block

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.block.state.BlockState

/**
 * The stand-in reads a block's physics from its id: air has none, water and lava are fluids
 * without collision, every other block is a full solid cube.
 */
class Block(val id: ResourceLocation) {
    val isAir = id.path.endsWith("air")
    val isFluid = id.path == "water" || id.path == "lava"
    val isLeaves = id.path.endsWith("leaves")
    private val defaultState = BlockState(this)

    fun defaultBlockState() = defaultState
    override fun toString() = "Block{$id}"
}
