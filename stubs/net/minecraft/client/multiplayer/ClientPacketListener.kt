// Stand-in for the game's client side of a connection (the game is the host and is not rebuilt): payloads
// travel in-process to the server's player of this client.
package net.minecraft.client.multiplayer

import net.minecraft.client.Minecraft
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer

class ClientPacketListener(private val server: MinecraftServer) {
    fun send(payload: CustomPacketPayload) {
        val uuid = Minecraft.getInstance().player?.uuid
        server.playerList.players.firstOrNull { it.uuid == uuid }?.connection?.handle(CustomPacketPayload(payload.id, payload.data.copyOf()))
    }

    fun handle(payload: CustomPacketPayload) {
        RECEIVERS[payload.id]?.invoke(payload.data)
    }

    companion object {
        val RECEIVERS = HashMap<ResourceLocation, (ByteArray) -> Unit>()
    }
}
