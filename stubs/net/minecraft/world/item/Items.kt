// Stand-in for the game's items (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.world.item

import net.minecraft.core.component.DataComponentType
import net.minecraft.core.component.DataComponents
import net.minecraft.core.component.TypedDataComponent
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.level.saveddata.maps.MapId
import net.minecraft.world.level.saveddata.maps.MapItemSavedData

open class Item(val id: ResourceLocation) {
    val descriptionId = "item.${id.namespace}.${id.path.replace('/', '.')}"
    /**
     * Every item stacks to 64 in this stub, unlike the game, where the stack size comes from the
     * item's components and is lower for some items.
     */
    open val maxStackSize get() = 64
    override fun toString() = id.toString()
}

class ItemStack(val item: Item, count: Int) {
    var count = count
        private set
    private val componentMap = LinkedHashMap<DataComponentType<*>, Any>()

    val isEmpty get() = count <= 0 || item.id.path == "air"
    val maxStackSize get() = item.maxStackSize
    val components: List<TypedDataComponent<*>> get() = componentMap.map { (type, value) -> typed(type, value) }
    val hoverName: Component get() = get(DataComponents.CUSTOM_NAME) ?: Component.translatable(item.descriptionId)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: DataComponentType<T>): T? = componentMap[type] as T?
    fun <T> set(type: DataComponentType<T>, value: T) { componentMap[type] = value as Any }

    fun grow(amount: Int) { count += amount }
    fun shrink(amount: Int) { count -= amount }

    /** Takes up to [amount] items off into a new stack. */
    fun split(amount: Int): ItemStack {
        val taken = minOf(amount, count)
        return copyWithCount(taken).also { shrink(taken) }
    }

    fun copyWithCount(count: Int) = ItemStack(item, count).also { it.componentMap.putAll(componentMap) }
    override fun toString() = "$count $item"

    companion object {
        @JvmField
        val EMPTY = ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("air"))!!, 0)

        @JvmStatic
        fun isSameItemSameComponents(a: ItemStack, b: ItemStack) = a.item === b.item && a.componentMap == b.componentMap

        @Suppress("UNCHECKED_CAST")
        private fun <T> typed(type: DataComponentType<T>, value: Any) = TypedDataComponent(type, value as T)
    }
}

object MapItem {
    /** A filled map of a fresh map id, centred at (x, z) in the level. */
    @JvmStatic
    fun create(level: Level, x: Int, z: Int, scale: Byte, trackingPosition: Boolean, unlimitedTracking: Boolean): ItemStack {
        val server = (level as ServerLevel).server
        val id = MapId(server.mapData.size)
        // The map is centred at exactly (x, z) here, unlike the game, which snaps the centre to
        // the map grid for the scale.
        server.mapData[id] = MapItemSavedData(x, z, scale, trackingPosition, unlimitedTracking, level.dimension())
        return ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("filled_map"))!!, 1).also { it.set(DataComponents.MAP_ID, id) }
    }

    @JvmStatic
    fun getSavedData(id: MapId, level: Level) = (level as ServerLevel).getMapData(id)
}
