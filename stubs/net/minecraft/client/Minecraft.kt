// Stand-in for the game's client (the game is the host and is not rebuilt): only what the engine calls,
// and connect(), which stands for the client joining a server.
package net.minecraft.client

import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.multiplayer.ClientPacketListener
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.sounds.SoundManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity

class Minecraft private constructor() {
    /** The player of this client; null before a world is joined. */
    var player: LocalPlayer? = null
    var connection: ClientPacketListener? = null
        private set
    var screen: Screen? = null
        private set
    /** The entity the camera looks from: the player, unless a scene took the camera. */
    var cameraEntity: Entity? = null
    val soundManager = SoundManager()
    val options = Options()

    class Options {
        /** The HUD is hidden (F1). */
        var hideGui = false
    }

    /** Runs the task on the client thread, which in this stand-in is the caller's. */
    fun execute(task: Runnable) = task.run()

    fun setScreen(screen: Screen?) {
        this.screen?.removed()
        this.screen = screen
        screen?.init()
    }

    /** One client tick. */
    fun tick() {
        screen?.tick()
    }

    /** This client joins [server] as [player]: a fresh client state. */
    fun connect(server: MinecraftServer, player: ServerPlayer) {
        setScreen(null)
        soundManager.stop(null, null)
        options.hideGui = false
        this.player = LocalPlayer().also { it.uuid = player.uuid }
        cameraEntity = this.player
        connection = ClientPacketListener(server)
    }

    companion object {
        private val instance = Minecraft()

        @JvmStatic
        fun getInstance() = instance
    }
}
