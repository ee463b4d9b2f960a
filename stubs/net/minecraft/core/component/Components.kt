// Stand-in for the game's item data components (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.core.component

import com.mojang.serialization.DataResult
import com.mojang.serialization.DynamicOps
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.IntTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.saveddata.maps.MapId

/** A kind of item data, with the encoder that turns its value into NBT. */
class DataComponentType<T>(val encoder: (T) -> Tag)

class TypedDataComponent<T>(private val type: DataComponentType<T>, private val value: T) {
    fun type() = type

    @Suppress("UNCHECKED_CAST")
    fun <R : Any> encodeValue(ops: DynamicOps<R>): DataResult<R> = DataResult.success(type.encoder(value) as R)
}

object DataComponents {
    @JvmField val MAP_ID = register<MapId>("minecraft:map_id") { IntTag.valueOf(it.id) }
    @JvmField val CUSTOM_NAME = register<Component>("minecraft:custom_name") { StringTag.valueOf(it.string) }

    // The photo components of the installed Exposure mod, carried as NBT.
    @JvmField val PHOTOGRAPH_FRAME = register<CompoundTag>("exposure:photograph_frame") { it.copy() }
    @JvmField val FILM_FRAMES = register<ListTag>("exposure:film_frames") { it.copy() }

    private fun <T> register(id: String, encoder: (T) -> Tag): DataComponentType<T> =
        DataComponentType(encoder).also { BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.parse(id), it) }
}
