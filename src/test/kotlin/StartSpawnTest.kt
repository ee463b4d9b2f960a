/*
 * Runs the start-spawn logic, per-entity data and script block scans against a server built by
 * startedServer with the engine started on it. Players join either directly or through Main.join,
 * and each test reads back the dimension and position of the player, its respawn point, its stored
 * data or the result of a scan. Blocks are placed in the starlight level through the block
 * registry, which resolves any id under an installed namespace.
 */
import kotlinx.serialization.builtins.serializer
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.Main
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.data.Sync
import ru.elrovex.hollowengine.common.data.data
import ru.elrovex.hollowengine.common.scripting.ScriptHost

class StartSpawnTest {
    /**
     * JUnit makes a new test instance for each test method by default, so each test gets a fresh
     * server and blocks placed in one test do not reach the others.
     */
    private val server = startedServer()
    private val level = server.getLevel(Main.STARLIGHT)!!
    /**
     * Looks the id up in the block registry and sets that block's default state at pos, updating
     * neighbours.
     */
    private fun place(id: String, pos: BlockPos) = level.setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id))!!.defaultBlockState())
    /**
     * Formats the dimension id and the exact coordinates, so a single string comparison checks
     * both dimension and position.
     */
    private fun where(player: ServerPlayer) = "${player.level().dimension().location()} ${player.x} ${player.y} ${player.z}"

    @Test
    fun `a first join moves the player to the safe spot nearest the start's centre, once`() {
        // A non-zero fall distance is set so the test can check that the join resets it.
        val player = ServerPlayer(server, server.overworld(), "Tester").apply { setPos(0.5, 64.0, 0.5); fallDistance = 9f }
        server.playerList.placeNewPlayer(player)
        ru.elrovex.hollowengine.HollowEngine.onPlayerJoined(player)
        // The player lands in the middle of block (80, 93, 104) of the starlight dimension.
        assertEquals("eternal_starlight:starlight 80.5 93.0 104.5", where(player))
        assertEquals(BlockPos(80, 93, 104) to Main.STARLIGHT, player.respawnPosition to player.respawnDimension)
        assertEquals(0f, player.fallDistance)

        // Moves the player elsewhere and joins again. The position must not change, because the
        // move happens only on the first join.
        player.teleportTo(level, 70.5, 93.0, 90.5, 0f, 0f)
        ru.elrovex.hollowengine.HollowEngine.onPlayerJoined(player)
        assertEquals("eternal_starlight:starlight 70.5 93.0 90.5", where(player))
    }

    @Test
    fun `without a safe spot the player lands on the surface above the centre`() {
        // Fills a 16 by 9 by 16 box of stone, x 72 to 87, y 92 to 100 and z 96 to 111, around the
        // start's centre column.
        for (x in 72..87) for (y in 92..100) for (z in 96..111) place("minecraft:stone", BlockPos(x, y, z))
        // Leaves on top of the filled column. The expected y of 101 is the height of this leaves
        // block.
        place("minecraft:oak_leaves", BlockPos(80, 101, 104))
        assertEquals("eternal_starlight:starlight 80.5 101.0 104.5", where(Main.join(server, "Tester")))
    }

    @Test
    fun `without a start structure in range the player stays`() {
        // With no structure starts left in the level, the join must leave the player at its
        // overworld join spot.
        level.structureStarts.clear()
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where(Main.join(server, "Tester")))
    }

    @Test
    fun `entity data reads defaults and survives saving and loading`() {
        // An Int key whose default is 7 and that is never synced.
        val key = DataKey("test:count", Int.serializer(), { 7 }, Sync.NEVER)
        val player = Main.join(server, "Tester")
        // Reading a key that was never written returns its default.
        assertEquals(7, player.data[key])
        player.data.update(key) { it + 1 }
        // A new player loaded from the first player's saved NBT must read 8, so the written value
        // is saved and loaded with the entity.
        val copy = ServerPlayer(server, level, "Copy").apply { load(player.saveWithoutId(CompoundTag())) }
        assertEquals(8, copy.data[key])
    }

    @Test
    fun `block scans read the level around the player`() {
        // Loads the quest list script and casts it to its script class in order to call its scan
        // helpers.
        val list = ScriptHost.import("lost_in_space/quest_list.kts") as Quest_list
        val player = Main.join(server, "Tester")
        assertEquals(true, list.hasBlockNearby(player, "minecraft:stone"))
        assertEquals(false, list.hasBlockNearby(player, "occultism:sacrificial_bowl"))
        // The bowl is placed 6 blocks along each axis from the player's block (80, 93, 104).
        place("occultism:sacrificial_bowl", BlockPos(86, 99, 110))
        // The bowl is found with the default range but not with a range of 5, so a range of 5 does
        // not reach an offset of 6 on each axis.
        assertEquals(true to false, list.hasBlockNearby(player, "occultism:sacrificial_bowl") to list.hasBlockNearby(player, "occultism:sacrificial_bowl", 5))

        val pair = arrayOf("malum:spirit_altar", "oritech:assembler_block")
        place("malum:spirit_altar", BlockPos(81, 93, 104))
        // Only one block of the pair is placed, so the result is false.
        assertEquals(false, list.hasBlocksNearby(player, pair))
        place("oritech:assembler_block", BlockPos(79, 93, 104))
        assertEquals(true, list.hasBlocksNearby(player, pair))
        // With one altar placed, naming the altar id twice gives false.
        assertEquals(false, list.hasBlocksNearby(player, arrayOf("malum:spirit_altar", "malum:spirit_altar")))
        // An empty list of ids gives true.
        assertEquals(true, list.hasBlocksNearby(player, emptyArray()))
    }
}
