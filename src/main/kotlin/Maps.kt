/*
 * Builds a filled map centred on the nearest biome with a given id and gives it to a player.
 * giveBiomeMap calls biomeMapStack, which checks the id against the biome registry, searches
 * around the player, creates the map at the found spot, marks it through markTarget and names the
 * stack. A null result becomes a chat message instead of an item.
 */
import kotlin.script.experimental.jvm.runCompiledScript
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.MapItem
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes
import net.minecraft.world.level.saveddata.maps.MapItemSavedData
import ru.elrovex.hollowengine.common.scripting.annotations.SharedScript

@SharedScript
class Maps {
    private val SEARCH_RADIUS = 6400
    /**
     * Each scale level doubles the blocks per map pixel, so 2 gives four blocks per pixel.
     */
    private val MAP_SCALE: Byte = 2

    fun biomeMapStack(player: ServerPlayer, biomeId: String, label: String): ItemStack? {
        val level = player.serverLevel()
        val biomeKey = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(biomeId))
        // An id that parses but has no registered biome returns null before the costly search.
        if (level.registryAccess().registryOrThrow(Registries.BIOME).getHolder(biomeKey).isEmpty) return null

        // The search samples every 32 blocks horizontally and 64 vertically, so the target is only
        // as exact as that grid.
        val target = level.findClosestBiome3d({ it.`is`(biomeKey) }, player.blockPosition(), SEARCH_RADIUS, 32, 64)
            ?.first ?: return null

        val map = MapItem.create(level, target.x, target.z, MAP_SCALE, true, true)
        // The marker is added only when the map has an id and saved data; otherwise the map is
        // returned unmarked.
        map.get(DataComponents.MAP_ID)?.let { id ->
            MapItem.getSavedData(id, level)?.let { markTarget(it, level, target, label) }
        }
        map.set(DataComponents.CUSTOM_NAME, Component.literal(label))
        return map
    }

    // addDecoration is not public, so it is looked up and called reflectively; failures are ignored
    private fun markTarget(savedData: MapItemSavedData, level: ServerLevel, target: BlockPos, label: String) {
        val addDecoration = MapItemSavedData::class.java.declaredMethods
            .firstOrNull { it.name == "addDecoration" } ?: return
        addDecoration.isAccessible = true
        runCatching {
            addDecoration.invoke(
                savedData,
                MapDecorationTypes.TARGET_X,
                level,
                "biome_target",
                target.x,
                target.z,
                180.0,
                Component.literal(label)
            )
        }
    }

    fun giveBiomeMap(player: ServerPlayer, biomeId: String, label: String = "Карта") {
        val stack = biomeMapStack(player, biomeId, label)
        if (stack == null) {
            player.sendSystemMessage(Component.literal("Биом $biomeId не найден поблизости"))
            return
        }
        // With a full inventory the stack is dropped at the player instead of being lost.
        if (!player.inventory.add(stack)) player.drop(stack, false)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            runCompiledScript(Maps::class.java, *args)
        }
    }
}
