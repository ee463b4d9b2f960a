package ru.elrovex.hollowengine.common.ui.net

import kotlinx.serialization.json.Json
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Container
import ru.elrovex.hollowengine.common.data.DataKey

/**
 * The server's side of one screen or overlay shown to a player. Values put before it opens go
 * with the opening; later ones are sent as they are put, or together at the end of [edit].
 */
class UiSession internal constructor(val player: ServerPlayer, val uiId: String, private val overlay: Boolean, private val container: Container?) {
    val id = nextId++
    var isOpen = false
        private set
    private var editing = false
    private val pending = LinkedHashMap<String, String>()
    private var eventHandler: (CompoundTag) -> Unit = {}
    private var closeHandler: () -> Unit = {}

    /** Sent encoded with the key's serializer; the client reads it with its key of the same name. */
    fun <T> put(key: DataKey<T>, value: T) {
        pending[key.name] = Json.encodeToString(key.serializer, value)
        if (!editing) flush()
    }

    fun edit(block: UiSession.() -> Unit) {
        editing = true
        try { block() } finally { editing = false }
        flush()
    }

    fun onEvent(handler: (CompoundTag) -> Unit) { eventHandler = handler }
    fun onClose(handler: () -> Unit) { closeHandler = handler }

    fun close() {
        if (!isOpen) return
        UiClosePacket(id).send(player)
        closed()
    }

    internal fun open(): UiSession {
        isOpen = true
        sessions[id] = this
        container?.let { player.openMenu(it) }
        UiOpenPacket(id, uiId, overlay, container?.containerSize ?: 0, pending.toMap()).send(player)
        pending.clear()
        return this
    }

    private fun flush() {
        if (!isOpen || pending.isEmpty()) return
        UiDataPacket(id, pending.toMap()).send(player)
        pending.clear()
    }

    internal fun event(payload: CompoundTag) { if (isOpen) eventHandler(payload) }

    internal fun closed() {
        if (!isOpen) return
        isOpen = false
        sessions.remove(id)
        if (container != null && player.containerMenu === container) player.closeContainer()
        closeHandler()
    }

    internal companion object {
        private var nextId = 0
        val sessions = HashMap<Int, UiSession>()
    }
}

/** Opens the screen [id] for the player, with [container]'s window when given. */
fun ServerPlayer.openUi(id: String, container: Container? = null, block: UiSession.() -> Unit = {}) =
    UiSession(this, id, false, container).apply(block).open()

fun ServerPlayer.showOverlay(id: String) = UiSession(this, id, true, null).open()

/** Gives the player back the HUD that a scene hid. */
fun showAllHudLayers(player: ServerPlayer) = ShowHudPacket().send(player)
