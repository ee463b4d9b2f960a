/*
 * On a player's first join, this moves them into the structure lost_in_space:start_spawn in the
 * eternal_starlight:starlight dimension and sets their respawn point there. The join handler
 * checks a per-player flag, then calls findSpawnDestination. That method locates the nearest such
 * structure near the origin, loads its start and asks findSafeSpawnPosition for a standing spot.
 * If none is found, it uses the surface above the box centre. The flag is set only after the
 * teleport, so any failed lookup leaves it false and the search runs again on the next join.
 */
import kotlinx.serialization.builtins.serializer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.HolderSet
import net.minecraft.core.SectionPos
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.level.levelgen.structure.BoundingBox
import net.minecraft.world.level.levelgen.structure.Structure
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.data.getData
import ru.elrovex.hollowengine.common.events.SubscribeEvent
import ru.elrovex.hollowengine.common.events.entity.player.PlayerEvent
import ru.elrovex.hollowengine.common.scripting.reload.ReloadScript
import ru.elrovex.hollowengine.common.scripting.reload.ReloadScriptContext

class Start_spawn_reload(context: ReloadScriptContext) : ReloadScript(context) {
    /**
     * Chunk radius handed to findNearestMapStructure, searched around BlockPos.ZERO.
     */
    private val LOCATE_RADIUS_CHUNKS = 8

    /**
     * Per-player flag that defaults to false and is written only at the end of onPlayerJoin.
     */
    private val HAS_SPAWNED_AT_START = DataKey<Boolean>(
        "lost_in_space:spawned_at_start",
        Boolean.serializer(),
        { false },
        Sync.NEVER
    )

    private val START_STRUCTURE: ResourceKey<Structure> = ResourceKey.create(
        Registries.STRUCTURE,
        ResourceLocation.fromNamespaceAndPath("lost_in_space", "start_spawn")
    )

    private val START_LEVEL: ResourceKey<Level> = ResourceKey.create(
        Registries.DIMENSION,
        ResourceLocation.fromNamespaceAndPath("eternal_starlight", "starlight")
    )

    @SubscribeEvent
    fun onPlayerJoin(event: PlayerEvent.Join) {
        // Only ServerPlayer instances go on; any other player returns before the flag is read or
        // written.
        val player = event.getPlayer() as? ServerPlayer ?: return

        if (player.getData()[HAS_SPAWNED_AT_START]) return

        val server = player.server ?: return
        val level = server.getLevel(START_LEVEL) ?: return

        val spawn = findSpawnDestination(level) ?: return

        // The fourth argument forces the respawn point, so it holds without a bed; the last one
        // suppresses the chat message.
        player.setRespawnPosition(spawn.level.dimension(), spawn.position, player.yRot, true, false)
        // Adding 0.5 to x and z centres the player on the block; y is used as is, so the feet rest
        // on the block below.
        player.teleportTo(
            spawn.level,
            spawn.position.x + 0.5,
            spawn.position.y.toDouble(),
            spawn.position.z + 0.5,
            player.yRot,
            player.xRot
        )
        // Resets accumulated fall distance so the jump between positions causes no fall damage.
        player.fallDistance = 0f

        player.getData()[HAS_SPAWNED_AT_START] = true
    }

    private fun findSpawnDestination(level: ServerLevel): SpawnDestination? {
        val structureRegistry = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
        val structureHolder = structureRegistry.getHolder(START_STRUCTURE).orElse(null) ?: return null

        val located = level.chunkSource.generator.findNearestMapStructure(
            level,
            HolderSet.direct(listOf(structureHolder)),
            BlockPos.ZERO,
            LOCATE_RADIUS_CHUNKS,
            false
        ) ?: return null

        // shr 4 turns block coordinates into chunk coordinates, e.g. x = 37 gives chunk 2 and x =
        // -1 gives chunk -1.
        val startChunk = level.getChunk(
            located.first.x shr 4,
            located.first.z shr 4
        )

        // Reads the start of the located structure from the bottom section of that chunk; null
        // means the chunk holds no start for it.
        val structureStart = level.structureManager().getStartForStructure(
            SectionPos.bottomOf(startChunk),
            located.second.value(),
            startChunk
        ) ?: return null

        if (!structureStart.isValid()) return null

        val boundingBox = structureStart.boundingBox
        // Without a safe spot inside the structure, use the surface above its centre
        val desiredSpawn = findSafeSpawnPosition(level, boundingBox) ?: run {
            val center = boundingBox.center
            // Heightmap height is the first y above the highest motion-blocking, non-leaf block in
            // that column.
            val spawnY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.x, center.z)
            BlockPos(center.x, spawnY, center.z)
        }

        return SpawnDestination(level, desiredSpawn)
    }

    private fun findSafeSpawnPosition(level: ServerLevel, boundingBox: BoundingBox): BlockPos? {
        val center = boundingBox.center
        var bestPosition: BlockPos? = null
        var bestDistance = Double.MAX_VALUE

        // y runs from minY + 1 to maxY - 1, so both the block below and the head block stay inside
        // the box; e.g. minY 60, maxY 70 tests y 61 to 69.
        for (y in (boundingBox.minY() + 1) until boundingBox.maxY()) {
            for (z in boundingBox.minZ()..boundingBox.maxZ()) {
                for (x in boundingBox.minX()..boundingBox.maxX()) {
                    val candidate = BlockPos(x, y, z)
                    if (!isSafeSpawnPosition(level, candidate)) continue

                    // Squared distance is enough for comparing; with strict <, ties keep the first
                    // candidate in y, z, x scan order.
                    val distance = candidate.distSqr(center)
                    if (distance < bestDistance) {
                        bestPosition = candidate
                        bestDistance = distance
                    }
                }
            }
        }

        return bestPosition
    }

    /**
     * Feet and head blocks need no collision shape and no fluid, and the block beneath needs a
     * sturdy top face.
     */
    private fun isSafeSpawnPosition(level: ServerLevel, position: BlockPos): Boolean {
        val above = position.above()
        val below = position.below()

        return level.getBlockState(position).getCollisionShape(level, position).isEmpty &&
                level.getFluidState(position).isEmpty &&
                level.getBlockState(above).getCollisionShape(level, above).isEmpty &&
                level.getFluidState(above).isEmpty &&
                level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
    }

    private data class SpawnDestination(
        val level: ServerLevel,
        val position: BlockPos
    )
}
