// Stand-in for the game's map data (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.level.saveddata.maps

import net.minecraft.core.Holder
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelAccessor

data class MapId(val id: Int)

class MapDecorationType

object MapDecorationTypes {
    @JvmField
    val TARGET_X: Holder<MapDecorationType> = Holder(
        ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.parse("map_decoration_type")), ResourceLocation.parse("target_x")),
        MapDecorationType(),
    )
}

data class MapDecoration(val type: Holder<MapDecorationType>, val x: Double, val z: Double, val rotation: Double, val name: Component?)

class MapItemSavedData(
    val centerX: Int,
    val centerZ: Int,
    val scale: Byte,
    val trackingPosition: Boolean,
    val unlimitedTracking: Boolean,
    val dimension: ResourceKey<Level>,
) {
    /** Decorations by id, at world coordinates. */
    val decorations = LinkedHashMap<String, MapDecoration>()

    private fun addDecoration(type: Holder<MapDecorationType>, level: LevelAccessor?, id: String, x: Double, z: Double, rotation: Double, name: Component?) {
        decorations[id] = MapDecoration(type, x, z, rotation, name)
    }
}
