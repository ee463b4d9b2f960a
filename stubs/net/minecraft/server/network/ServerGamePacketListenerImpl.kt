// Stand-in for the game's server side of a connection (the game is the host and is not rebuilt). Payloads
// travel in-process: to this player's client when it is the stand-in's one client, to the handlers that
// mods register by channel on arrival.
package net.minecraft.server.network

import net.minecraft.client.Minecraft
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer

class ServerGamePacketListenerImpl(val player: ServerPlayer) {
    fun send(payload: CustomPacketPayload) {
        val client = Minecraft.getInstance()
        if (client.player?.uuid == player.uuid) client.connection?.handle(CustomPacketPayload(payload.id, payload.data.copyOf()))
    }

    fun handle(payload: CustomPacketPayload) {
        RECEIVERS[payload.id]?.invoke(player, payload.data)
    }

    companion object {
        val RECEIVERS = HashMap<ResourceLocation, (ServerPlayer, ByteArray) -> Unit>()
    }
}
