// Stand-in for the game's levels (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.level

import net.minecraft.core.BlockPos
import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.level.material.FluidState

interface BlockGetter {
    fun getBlockState(pos: BlockPos): BlockState
    fun getFluidState(pos: BlockPos): FluidState
}

interface LevelAccessor : BlockGetter

data class ChunkPos(val x: Int, val z: Int) {
    fun middleBlockPosition() = BlockPos(x * 16 + 8, 0, z * 16 + 8)
}

/** A dimension's blocks, entities and time; unset blocks are air. */
abstract class Level(private val dimension: ResourceKey<Level>) : LevelAccessor {
    val minBuildHeight = -64
    val maxBuildHeight = 320
    var gameTime = 0L
    val entities = mutableListOf<Entity>()
    private val blocks = HashMap<BlockPos, BlockState>()

    fun dimension() = dimension
    abstract fun registryAccess(): RegistryAccess

    override fun getBlockState(pos: BlockPos) = blocks[pos] ?: AIR
    override fun getFluidState(pos: BlockPos) = getBlockState(pos).getFluidState()

    fun setBlockAndUpdate(pos: BlockPos, state: BlockState): Boolean {
        if (state.block.isAir) blocks.remove(pos) else blocks[pos] = state
        return true
    }

    /** One above the highest block that stops motion (leaves not counted), or the bottom of the world. */
    fun getHeight(type: Heightmap.Types, x: Int, z: Int): Int {
        for (y in maxBuildHeight - 1 downTo minBuildHeight) {
            val state = getBlockState(BlockPos(x, y, z))
            if (state.blocksMotion() && !state.block.isLeaves) return y + 1
        }
        return minBuildHeight
    }

    open fun addFreshEntity(entity: Entity): Boolean {
        entities += entity
        return true
    }

    companion object {
        @JvmField
        val OVERWORLD: ResourceKey<Level> = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("overworld"))

        private val AIR = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("air"))!!.defaultBlockState()
    }
}
