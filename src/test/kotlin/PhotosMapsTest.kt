/*
 * Checks photos.kts and maps.kts imported on a test server: how photo frames are read from
 * photograph and film items, how each photo spec condition filters frames, and how biome maps are
 * built, given and dropped when the inventory is full. frame() and photograph() build the test
 * frames and stacks, and the third value of each entity triple is the number that entity
 * conditions compare.
 */
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.server.Main
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.MapItem
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import ru.elrovex.hollowengine.common.scripting.ScriptHost
import ru.elrovex.hollowengine.common.scripting.story.functions.npcs.item

class PhotosMapsTest {
    private val server = startedServer()
    private val photos = ScriptHost.import("lost_in_space/photos.kts") as Photos
    private val maps = ScriptHost.import("lost_in_space/maps.kts") as Maps
    private val player = Main.join(server, "Tester")

    @Test
    fun `frames come from a photograph or a film roll`() = with(photos) {
        val a = frame { putLong("timestamp", 1) }
        val b = frame { putLong("timestamp", 2) }
        // The roll's frame list mixes two compounds with a StringTag; the string is skipped and
        // the two frames keep their order.
        val roll = item("exposure:black_and_white_film").also { it.set(DataComponents.FILM_FRAMES, ListTag().apply { add(a); add(StringTag.valueOf("x")); add(b) }) }
        assertEquals(listOf(1L, 2L), roll.photoFrames().map { it.timestamp })
        val both = photograph(b).also { it.set(DataComponents.FILM_FRAMES, ListTag().apply { add(a) }) }
        // A photograph's own frame wins, and the film frames set on the same stack are ignored.
        assertEquals(listOf(2L), both.photoFrames().map { it.timestamp })
        assertEquals(emptyList<Any>(), item("minecraft:stone").photoFrames())

        player.inventory.add(roll)
        player.inventory.add(photograph(frame { putLong("timestamp", 3) }))
        // With a roll holding timestamps 1 and 2 and a photo with 3, the latest frame is picked by
        // timestamp.
        assertEquals(3L, player.latestPhotoFrame()!!.timestamp)
        val subjects = Photos.PhotoFrame(frame(Triple("a:x", "Голем", 1.0), Triple("a:y", "", 1.0), Triple("a:z", "Голем", 2.0)))
        // Empty names are dropped and the repeated name is kept once.
        assertEquals(listOf("Голем"), subjects.subjectNames())
        // An empty string and a string without a colon come back unchanged, while a namespaced id
        // becomes its biome translation key.
        assertEquals(listOf("", "Bad Id", "biome.minecraft.plains"), listOf("", "Bad Id", "minecraft:plains").map { biomeName(it) })
    }

    @Test
    fun `each photo condition accepts only its frames`() {
        // Builds a spec, wraps it in its item filter and tests the filter on a photograph of the
        // frame.
        fun accepts(spec: Photos.PhotoSpec.() -> Unit, frame: net.minecraft.nbt.CompoundTag) =
            photos.photoFilter(photos.photoSpec(spec)).test(photograph(frame))
        // One frame that meets every condition in the list below.
        val golem = frame(Triple("eternal_starlight:starlight_golem", "", 24.0), Triple("minecraft:player", "", 3.0)) {
            putString("biome", "minecraft:plains"); putString("dimension", "eternal_starlight:starlight")
            putInt("light_level", 4); putBoolean("in_cave", true); putBoolean("selfie", true)
            put("structures", ListTag().apply { add(StringTag.valueOf("eternal_starlight:golem_forge")) })
        }
        val empty = frame()
        val conditions: List<Photos.PhotoSpec.() -> Unit> = listOf(
            { entity("eternal_starlight:starlight_golem", 24.0) },
            { anyEntity(arrayOf("x:y", "eternal_starlight:starlight_golem")) },
            { entityFrom("eternal_starlight:") },
            { structure("eternal_starlight:golem_forge") },
            { anyStructure("eternal_starlight:cursed_garden", "eternal_starlight:golem_forge", label = "руины") },
            { biome("minecraft:plains") },
            { dimension("eternal_starlight:starlight") },
            { playerInFrame(3.0) },
            { selfie() },
            { inCave() },
        )
        // Each condition passes the full frame and fails the empty one.
        conditions.forEach { assertEquals(true to false, accepts(it, golem) to accepts(it, empty)) }
        // The frame's value must not exceed the given one: 24.0 passes against 24.0 but fails
        // against 23.9.
        assertEquals(false, accepts({ entity("eternal_starlight:starlight_golem", 23.9) }, golem))
        // The light level must be strictly lower: 4 passes darkerThan(5) and fails darkerThan(4).
        assertEquals(true to false, accepts({ darkerThan(5) }, golem) to accepts({ darkerThan(4) }, golem))
        // Structure ids must match whole; a prefix of the id does not count.
        assertEquals(false, accepts({ structure("eternal_starlight:golem") }, golem))
        // A spec with no conditions accepts any frame.
        assertEquals(true, accepts({}, empty))
        // Each of these two conditions adds one requirement line, with the label standing in for
        // the structure ids.
        assertEquals(listOf("снято внутри: руины", "снято в темноте"),
            photos.photoSpec { anyStructure("a:b", label = "руины"); darkerThan(3) }.requirements)
    }

    @Test
    fun `a biome map is centred on the nearest biome and marked`() {
        val stack = maps.biomeMapStack(player, "eternal_starlight:starlight_forest", "Лес")!!
        val data = MapItem.getSavedData(stack.get(DataComponents.MAP_ID)!!, player.level())!!
        // The map is centred on the biome that was found, at scale 2.
        assertEquals(listOf(816, -184, 2), listOf(data.centerX, data.centerZ, data.scale.toInt()))
        assertEquals("Лес", stack.hoverName.string)
        val mark = data.decorations.values.single()
        // A single target mark sits at the map centre and carries the given name.
        assertEquals(listOf(MapDecorationTypes.TARGET_X, 816.0, -184.0, "Лес"), listOf(mark.type, mark.x, mark.z, mark.name!!.string))

        // An unknown biome id gives no map at all.
        assertNull(maps.biomeMapStack(player, "minecraft:no_such_biome", "x"))
        server.registerBiome("minecraft:desert")
        maps.giveBiomeMap(player, "minecraft:desert")
        // A registered biome that is not found nearby is reported in chat instead.
        assertEquals("Биом minecraft:desert не найден поблизости", player.messages.last())

        // 36 full stacks fill the main inventory, so the map cannot be added to it.
        repeat(36) { player.inventory.add(item("minecraft:stone", 64)) }
        maps.giveBiomeMap(player, "eternal_starlight:starlight_forest")
        val dropped = player.level().entities.filterIsInstance<ItemEntity>().single()
        assertEquals("Карта", dropped.item.hoverName.string)
        // The map is dropped as an item at the player's x and z.
        assertEquals(player.x to player.z, dropped.x to dropped.z)
    }

    @Test
    fun `Startlight_map run by its path gives every online player the forest map`() {
        val other = Main.join(server, "Other")
        // Running the script by its path, rather than importing it, gives each online player
        // exactly one item, the named map.
        ScriptHost.run("lost_in_space/startlight_map.kts")
        for (p in listOf(player, other)) {
            assertEquals(listOf("Карта: звездосветный лес"), p.inventory.items.filter { !it.isEmpty }.map { it.hoverName.string })
        }
    }
}
