// Stand-in for the game's structures (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.level.levelgen.structure

import net.minecraft.core.BlockPos
import net.minecraft.world.level.ChunkPos

class Structure

data class BoundingBox(val minX: Int, val minY: Int, val minZ: Int, val maxX: Int, val maxY: Int, val maxZ: Int) {
    fun minX() = minX
    fun minY() = minY
    fun minZ() = minZ
    fun maxX() = maxX
    fun maxY() = maxY
    fun maxZ() = maxZ

    val center get() = BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2)

    fun isInside(pos: BlockPos) = pos.x in minX..maxX && pos.y in minY..maxY && pos.z in minZ..maxZ
}

/** A structure placed in the world: its start chunk and the box its pieces fill. */
class StructureStart(val structure: Structure, val chunkPos: ChunkPos, val boundingBox: BoundingBox) {
    fun isValid() = true
}
