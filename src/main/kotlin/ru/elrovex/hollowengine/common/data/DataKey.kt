package ru.elrovex.hollowengine.common.data

import kotlinx.serialization.KSerializer

/**
 * A named value kept on an entity (or sent to a UI), encoded with [serializer]; an unset key
 * reads [default].
 */
class DataKey<T>(
    val name: String,
    val serializer: KSerializer<T>,
    val default: () -> T,
    val sync: Sync,
)

/** Whether a value is sent to clients as it changes. */
enum class Sync { NEVER }
