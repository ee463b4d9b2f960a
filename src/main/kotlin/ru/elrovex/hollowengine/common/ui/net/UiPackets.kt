/*
 * Carries a script-defined UI session between server and client and keeps the client's side of it.
 * The server opens a session with UiOpenPacket, which builds a UiScope from the sent values and
 * either registers an overlay in UiClient or opens a UiScriptScreen. Later UiDataPackets find that
 * scope through UiClient.find, merge their values in and redraw. Either side can end the session:
 * UiClosePacket drops an overlay or starts a screen's exit, and the screen reports its own closing
 * with UiClosedPacket. The scope's closing flag is shared by these paths and keeps a screen from
 * reporting its close twice. Events go the other way and reach only a session owned by the sending
 * player.
 */
package ru.elrovex.hollowengine.common.ui.net

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import kotlinx.serialization.Serializable
import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.client.slots.LocalSlotContainerSize
import ru.elrovex.hollowengine.client.ui.UiComposition
import ru.elrovex.hollowengine.client.ui.hss.CompiledHss
import ru.elrovex.hollowengine.client.ui.screen.HollowComposeUiScreen
import ru.elrovex.hollowengine.common.network.HollowPacket
import ru.elrovex.hollowengine.common.network.HollowPacketHandler
import ru.elrovex.hollowengine.common.network.HollowPacketHandler.Direction
import ru.elrovex.hollowengine.common.scripting.ui.UiDefinitions
import ru.elrovex.hollowengine.common.scripting.ui.UiScreenDefinition
import ru.elrovex.hollowengine.common.ui.UiScope
import ru.elrovex.hollowengine.common.utils.nbt.ForCompoundNBT

/**
 * Builds the session's scope on the client and shows it; the values sent here are the ones put on
 * the server before the session opened.
 */
@Serializable
@HollowPacketHandler(toTarget = Direction.TO_CLIENT)
class UiOpenPacket(val session: Int, val ui: String, val overlay: Boolean, val containerSize: Int, val data: Map<String, String>) : HollowPacket {
    override fun handle(player: Player) {
        val scope = UiScope(session, containerSize)
        scope.values.putAll(data)
        if (overlay) {
            // An id with no overlay definition drops the packet silently, so nothing is registered
            // and the new scope is discarded.
            val definition = UiDefinitions.overlays[ui] ?: return
            // Overlays are keyed by session id, the same id that later data and close packets
            // name.
            UiClient.overlays[session] = UiOverlayView(ui, scope, UiComposition { definition.content(scope) })
        } else {
            // The elvis return sits inside the argument, so an unknown screen id leaves the
            // current screen open and untouched.
            Minecraft.getInstance().setScreen(UiScriptScreen(ui, UiDefinitions.screens[ui] ?: return, scope))
        }
    }
}

@Serializable
@HollowPacketHandler(toTarget = Direction.TO_CLIENT)
class UiDataPacket(val session: Int, val data: Map<String, String>) : HollowPacket {
    override fun handle(player: Player) {
        // The session may be an overlay or the open screen; if it is neither, for example already
        // closed, the values are dropped.
        val (scope, composition) = UiClient.find(session) ?: return
        scope.values.putAll(data)
        // The composition can still be null for a screen not yet composed, and then the values
        // only sit in the scope.
        composition?.frame()
    }
}

/** The server closed the session: a screen plays its exit, an overlay goes. */
@Serializable
@HollowPacketHandler(toTarget = Direction.TO_CLIENT)
class UiClosePacket(val session: Int) : HollowPacket {
    /**
     * The id is tried both as an overlay and as the open screen, since the packet does not say
     * which it was; beginClosing sets closing before the screen is removed, so removed() sends no
     * UiClosedPacket back.
     */
    override fun handle(player: Player) {
        UiClient.overlays.remove(session)?.composition?.dispose()
        (Minecraft.getInstance().screen as? UiScriptScreen)?.takeIf { it.scope.session == session }?.beginClosing()
    }
}

@Serializable
@HollowPacketHandler(toTarget = Direction.TO_SERVER)
class UiEventPacket(val session: Int, @Serializable(with = ForCompoundNBT::class) val payload: CompoundTag) : HollowPacket {
    override fun handle(player: Player) {
        // Only the player who owns the session may drive it; a packet naming another player's
        // session id is ignored, as is an id no longer in the map.
        UiSession.sessions[session]?.takeIf { it.player === player }?.event(payload)
    }
}

/** The client closed the session. */
@Serializable
@HollowPacketHandler(toTarget = Direction.TO_SERVER)
class UiClosedPacket(val session: Int) : HollowPacket {
    override fun handle(player: Player) {
        // Same owner check as for events; closed() itself returns early on a session that is
        // already closed.
        UiSession.sessions[session]?.takeIf { it.player === player }?.closed()
    }
}

@Serializable
@HollowPacketHandler(toTarget = Direction.TO_CLIENT)
class ShowHudPacket : HollowPacket {
    override fun handle(player: Player) {
        // Only clears hideGui; nothing in these packets sets it again.
        Minecraft.getInstance().options.hideGui = false
    }
}

/**
 * One shown overlay: the ui id it was opened with, its scope and the composition that find() and
 * reset() reach.
 */
class UiOverlayView(val uiId: String, val scope: UiScope, val composition: UiComposition)

/** The client's side of the UI sessions: its overlays; a session's screen is the open screen. */
object UiClient {
    /**
     * Insertion ordered, so iteration visits overlays in the order they were opened.
     */
    val overlays = LinkedHashMap<Int, UiOverlayView>()

    /**
     * Overlays are checked before the screen; the composition half may be null when the screen has
     * none yet.
     */
    fun find(session: Int): Pair<UiScope, UiComposition?>? {
        overlays[session]?.let { return it.scope to it.composition }
        val screen = Minecraft.getInstance().screen as? UiScriptScreen ?: return null
        return if (screen.scope.session == session) screen.scope to screen.composition else null
    }

    /**
     * Disposes every overlay's composition before forgetting it; an open UiScriptScreen is left
     * alone.
     */
    fun reset() {
        overlays.values.forEach { it.composition.dispose() }
        overlays.clear()
    }
}

/**
 * Screens get an empty stylesheet; everything shown comes from the definition's composable.
 */
class UiScriptScreen(val uiId: String, private val definition: UiScreenDefinition, val scope: UiScope) :
    HollowComposeUiScreen(definition.title, CompiledHss(emptyList())) {
    private var closingTicks = 0

    @Composable
    override fun Content() = CompositionLocalProvider(LocalSlotContainerSize provides scope.containerSize) {
        definition.content(scope)
    }

    override fun isPauseScreen() = definition.pausesGame

    /** Escape: the server hears of it at once, the screen goes after its exit. */
    override fun onClose() {
        // A second Escape during the exit is ignored, so the server hears of the close once.
        if (scope.closing) return
        UiClosedPacket(scope.session).send()
        beginClosing()
    }

    fun beginClosing() {
        // Guards against the server's close and the player's Escape both starting the exit.
        if (scope.closing) return
        scope.closing = true
        closingTicks = 0
        // Redraws at once so the content sees scope.closing from the first exit frame.
        composition?.frame()
        // With no exit duration the screen goes now, and removed() then finds closing already set.
        if (definition.exitDuration <= 0) Minecraft.getInstance().setScreen(null)
    }

    /** A client tick is 50 ms of the exit. */
    override fun tick() {
        super.tick()
        // The pre-increment counts this tick: with exitDuration 300 the screen goes on the 6th
        // tick (6 × 50 = 300), with 320 on the 7th (7 × 50 = 350).
        if (scope.closing && ++closingTicks * 50L >= definition.exitDuration) Minecraft.getInstance().setScreen(null)
    }

    /** Replaced by another screen without closing: the server hears of it. */
    override fun removed() {
        // Closing already set means this removal ends an exit or a server close, which needs no
        // packet.
        if (!scope.closing) {
            scope.closing = true
            UiClosedPacket(scope.session).send()
        }
        super.removed()
    }
}
