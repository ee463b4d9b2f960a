// Stand-in for the game's block states (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.level.block.state

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.material.FluidState
import net.minecraft.world.phys.shapes.VoxelShape

class BlockState(val block: Block) {
    private val solid = !block.isAir && !block.isFluid

    fun getCollisionShape(level: BlockGetter, pos: BlockPos) = if (solid) VoxelShape.BLOCK else VoxelShape.EMPTY
    fun isFaceSturdy(level: BlockGetter, pos: BlockPos, face: Direction) = solid
    fun getFluidState() = if (block.isFluid) FluidState.FULL else FluidState.EMPTY

    /** Whether the block stops motion: collision or fluid. */
    fun blocksMotion() = solid || block.isFluid
}
