// Stand-in for the game's chunks (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.level.chunk

import com.mojang.datafixers.util.Pair
import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.core.HolderSet
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.levelgen.structure.Structure

open class ChunkAccess(val pos: ChunkPos, val minSection: Int)

class LevelChunk(pos: ChunkPos, minSection: Int) : ChunkAccess(pos, minSection)

class ChunkGenerator {
    /**
     * The nearest placed start of one of [structures] within [radius] chunks of [pos]; the
     * position is the middle of its start chunk.
     */
    fun findNearestMapStructure(
        level: ServerLevel, structures: HolderSet<Structure>, pos: BlockPos, radius: Int, skipKnownStructures: Boolean,
    ): Pair<BlockPos, Holder<Structure>>? {
        val origin = ChunkPos(pos.x shr 4, pos.z shr 4)
        return level.structureStarts.mapNotNull { start ->
            val holder = structures.firstOrNull { it.value() === start.structure } ?: return@mapNotNull null
            val distance = maxOf(Math.abs(start.chunkPos.x - origin.x), Math.abs(start.chunkPos.z - origin.z))
            if (distance > radius) null else Triple(distance, start.chunkPos.middleBlockPosition(), holder)
        }.minByOrNull { it.first }?.let { Pair(it.second, it.third) }
    }
}
