// Stand-in for the game's core types (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.core

import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.chunk.ChunkAccess
import java.util.Optional

data class BlockPos(val x: Int, val y: Int, val z: Int) {
    fun above() = BlockPos(x, y + 1, z)
    fun below() = BlockPos(x, y - 1, z)
    fun offset(other: BlockPos) = BlockPos(x + other.x, y + other.y, z + other.z)

    fun distSqr(other: BlockPos): Double {
        val dx = (x - other.x).toDouble(); val dy = (y - other.y).toDouble(); val dz = (z - other.z).toDouble()
        return dx * dx + dy * dy + dz * dz
    }

    companion object {
        @JvmField
        val ZERO = BlockPos(0, 0, 0)

        @JvmStatic
        fun containing(x: Double, y: Double, z: Double) = BlockPos(Math.floor(x).toInt(), Math.floor(y).toInt(), Math.floor(z).toInt())
    }
}

enum class Direction { UP }

data class SectionPos(val x: Int, val y: Int, val z: Int) {
    companion object {
        /** The lowest section of the chunk. */
        @JvmStatic
        fun bottomOf(chunk: ChunkAccess) = SectionPos(chunk.pos.x, chunk.minSection, chunk.pos.z)
    }
}

/** A registry entry: its key and its value. */
open class Holder<T>(private val key: ResourceKey<T>, private val value: T) {
    fun value() = value
    fun `is`(other: ResourceKey<T>) = key == other

    class Reference<T>(key: ResourceKey<T>, value: T) : Holder<T>(key, value)
}

class HolderSet<T> private constructor(private val holders: List<Holder<T>>) : Iterable<Holder<T>> {
    override fun iterator() = holders.iterator()

    companion object {
        @JvmStatic
        fun <T> direct(holders: List<Holder<T>>) = HolderSet(holders)
    }
}

/**
 * Entries by id. [fallback], when given, answers an id that was never registered (the game's
 * built-in registries resolve the ids of every installed mod).
 */
class Registry<T>(private val key: ResourceKey<out Registry<T>>, private val fallback: ((ResourceLocation) -> T?)? = null) {
    private val byId = LinkedHashMap<ResourceLocation, Holder.Reference<T>>()
    private val byValue = HashMap<T, ResourceLocation>()

    fun register(id: ResourceLocation, value: T): Holder.Reference<T> {
        byValue[value] = id
        return Holder.Reference(ResourceKey.create(key, id), value).also { byId[id] = it }
    }

    private fun lookup(id: ResourceLocation): Holder.Reference<T>? =
        byId[id] ?: fallback?.invoke(id)?.let { register(id, it) }

    fun get(id: ResourceLocation): T? = lookup(id)?.value()
    fun getKey(value: T): ResourceLocation? = byValue[value]
    fun getHolder(key: ResourceKey<T>): Optional<Holder.Reference<T>> = Optional.ofNullable(lookup(key.location()))
}

/** The registries of one server. */
class RegistryAccess {
    private val registries = HashMap<ResourceKey<*>, Registry<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> registryOrThrow(key: ResourceKey<out Registry<T>>): Registry<T> =
        registries.getOrPut(key) { Registry(key) } as Registry<T>
}
