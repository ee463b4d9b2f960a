package ru.elrovex.hollowengine.common.data

import kotlinx.serialization.json.Json
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.Entity

/**
 * The [DataKey] values of one entity, kept in its saved data so that they are saved and loaded
 * with it.
 */
class EntityData internal constructor(private val tag: CompoundTag) {
    operator fun <T> get(key: DataKey<T>): T =
        if (tag.contains(key.name)) Json.decodeFromString(key.serializer, tag.getString(key.name)) else key.default()

    operator fun <T> set(key: DataKey<T>, value: T) {
        tag.putString(key.name, Json.encodeToString(key.serializer, value))
    }

    fun <T> update(key: DataKey<T>, block: (T) -> T) = set(key, block(get(key)))
}

private const val DATA_TAG = "hollowengine:data"

fun Entity.getData(): EntityData {
    if (!persistentData.contains(DATA_TAG)) persistentData.put(DATA_TAG, CompoundTag())
    return EntityData(persistentData.getCompound(DATA_TAG))
}

/** The same container as [getData]. */
val Entity.data: EntityData
    @JvmName("dataOf") get() = getData()
