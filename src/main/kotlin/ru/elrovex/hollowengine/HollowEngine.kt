package ru.elrovex.hollowengine

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import ru.elrovex.hollowengine.common.events.EventBus
import ru.elrovex.hollowengine.common.events.entity.player.PlayerEvent
import ru.elrovex.hollowengine.client.ui.scripting.KatariUiOverlays
import ru.elrovex.hollowengine.common.scripting.ScriptHost
import ru.elrovex.hollowengine.common.scripting.nodes.EntityNodeRuntime
import ru.elrovex.hollowengine.common.ui.net.UiClient
import java.util.logging.Logger

/**
 * The mod's entry: the game calls these hooks.
 */
object HollowEngine {
    const val MODID = "hollowengine"

    val LOGGER: Logger = Logger.getLogger(MODID)

    /** The running server; null before the first start. */
    var server: MinecraftServer? = null
        private set

    /** The modpack's scripts, one path per line, relative to the engine's scripts folder. */
    private const val MODPACK_SCRIPTS = "/hollowengine/modpack.txt"

    fun onServerStarted(server: MinecraftServer) {
        this.server = server
        EntityNodeRuntime.stop()
        ScriptHost.reset()
        EventBus.clear()
        val list = HollowEngine::class.java.getResource(MODPACK_SCRIPTS)?.readText().orEmpty()
        list.lines().map { it.trim() }.filter { it.isNotEmpty() }.forEach { ScriptHost.load(it, server) }
    }

    fun onPlayerJoined(player: ServerPlayer) {
        EventBus.post(PlayerEvent.Join(player))
    }

    fun onServerTick(server: MinecraftServer) = EntityNodeRuntime.tick()

    /** A player used (right-clicked) the entity. */
    fun onEntityInteract(player: Player, entity: Entity) = EntityNodeRuntime.interact(player, entity)

    /** The world is saved: the node scripts save into [tag], the engine's part of it. */
    fun onSave(tag: CompoundTag) = EntityNodeRuntime.save(tag)

    fun onLoad(tag: CompoundTag) = EntityNodeRuntime.load(tag)

    fun onServerStopped(server: MinecraftServer) = EntityNodeRuntime.stop()

    /** This client joined a world: the UI shown in an earlier one is gone. */
    fun onClientJoined() {
        UiClient.reset()
        KatariUiOverlays.shown.values.forEach { it.composition.dispose() }
        KatariUiOverlays.shown.clear()
    }
}
