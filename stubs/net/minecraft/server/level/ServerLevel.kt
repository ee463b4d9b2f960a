// Stand-in for the game's server level (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.server.level

import com.mojang.datafixers.util.Pair
import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.Level
import net.minecraft.world.level.chunk.ChunkAccess
import net.minecraft.core.SectionPos
import net.minecraft.world.level.levelgen.structure.Structure
import net.minecraft.world.level.biome.Biome
import net.minecraft.world.level.chunk.ChunkGenerator
import net.minecraft.world.level.chunk.LevelChunk
import net.minecraft.world.level.levelgen.structure.BoundingBox
import net.minecraft.world.level.levelgen.structure.StructureStart
import net.minecraft.world.level.saveddata.maps.MapId
import java.util.function.Predicate

class ServerChunkCache {
    val generator = ChunkGenerator()
}

class StructureManager(private val level: ServerLevel) {
    fun getStartForStructure(section: SectionPos, structure: Structure, chunk: ChunkAccess) =
        level.structureStarts.firstOrNull { it.structure === structure && it.chunkPos == chunk.pos }
}

/**
 * A level of the server. Its biome is [defaultBiome] outside the areas given with [setBiome];
 * the structures placed with [placeStructure] are what the structure searches find.
 */
class ServerLevel(val server: MinecraftServer, dimension: ResourceKey<Level>, private val defaultBiome: Holder<Biome>) : Level(dimension) {
    val chunkSource = ServerChunkCache()
    val structureStarts = mutableListOf<StructureStart>()
    private val biomeAreas = mutableListOf<kotlin.Pair<BoundingBox, Holder<Biome>>>()
    private val structureManager = StructureManager(this)

    override fun registryAccess() = server.registryAccess()
    fun structureManager() = structureManager

    fun setBiome(area: BoundingBox, biome: Holder<Biome>) { biomeAreas += area to biome }
    fun placeStructure(start: StructureStart) { structureStarts += start }

    fun getBiome(pos: BlockPos): Holder<Biome> = biomeAreas.lastOrNull { it.first.isInside(pos) }?.second ?: defaultBiome

    fun getChunk(x: Int, z: Int) = LevelChunk(ChunkPos(x, z), minBuildHeight shr 4)

    fun getMapData(id: MapId) = server.mapData[id]

    /**
     * Samples columns every [horizontalStep] blocks, ring by ring outward from [pos] up to
     * [radius], and in each column heights every [verticalStep] blocks, nearest [pos]'s height
     * first; the first sample whose biome passes [test] is returned.
     */
    fun findClosestBiome3d(test: Predicate<Holder<Biome>>, pos: BlockPos, radius: Int, horizontalStep: Int, verticalStep: Int): Pair<BlockPos, Holder<Biome>>? {
        val heights = (minBuildHeight until maxBuildHeight step verticalStep).sortedBy { Math.abs(it - pos.y) }
        for (ring in 0..radius / horizontalStep) {
            for (dx in -ring..ring) for (dz in -ring..ring) {
                if (maxOf(Math.abs(dx), Math.abs(dz)) != ring) continue
                for (y in heights) {
                    val sample = BlockPos(pos.x + dx * horizontalStep, y, pos.z + dz * horizontalStep)
                    val biome = getBiome(sample)
                    if (test.test(biome)) return Pair(sample, biome)
                }
            }
        }
        return null
    }
}
