package ru.elrovex.hollowengine.common.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.json.Json
import net.minecraft.nbt.CompoundTag
import ru.elrovex.hollowengine.common.data.DataKey
import ru.elrovex.hollowengine.common.ui.net.UiEventPacket

/**
 * What a screen's or overlay's content reads on the client: the values its server session put,
 * and whether it is closing. Reading them while composing recomposes on change.
 */
class UiScope internal constructor(val session: Int, internal val containerSize: Int) {
    internal val values = mutableStateMapOf<String, String>()
    internal var closing by mutableStateOf(false)

    val data = Data()
    val isClosing get() = closing

    /** Values are read by the key's name, with the reading key's serializer. */
    inner class Data {
        operator fun <T> get(key: DataKey<T>): T = values[key.name]?.let { Json.decodeFromString(key.serializer, it) } ?: key.default()
    }

    internal fun sendEvent(payload: CompoundTag) = UiEventPacket(session, payload).send()
}

/** Sends an event to the server session. */
fun UiScope.send(block: CompoundTag.() -> Unit) = sendEvent(CompoundTag().apply(block))

enum class HudPlacement { AFTER }
