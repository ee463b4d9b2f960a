// Stand-in for the game's server player (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.server.level

import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.network.ServerGamePacketListenerImpl
import net.minecraft.world.Container
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

class ServerPlayer(override val server: MinecraftServer, level: ServerLevel, name: String) : Player(level, name) {
    var respawnDimension: ResourceKey<Level> = Level.OVERWORLD
        private set
    var respawnPosition: BlockPos? = null
        private set

    val connection = ServerGamePacketListenerImpl(this)

    /** The container whose window the player has open, as the game's menu holds it. */
    var containerMenu: Container? = null
        private set

    fun openMenu(container: Container) { containerMenu = container }
    fun closeContainer() { containerMenu = null }

    fun serverLevel() = level() as ServerLevel

    fun setRespawnPosition(dimension: ResourceKey<Level>, pos: BlockPos?, angle: Float, forced: Boolean, sendMessage: Boolean) {
        respawnDimension = dimension
        respawnPosition = pos
    }

    fun teleportTo(level: ServerLevel, x: Double, y: Double, z: Double, yRot: Float, xRot: Float) {
        changeLevel(level)
        setPos(x, y, z)
        this.yRot = yRot
        this.xRot = xRot
    }
}
